/*
 * Launch screen that refreshes the local database from the server and then hands over to the SPK
 * list. When the device is connected, getSPK posts the logged-in username and reads a single JSON
 * reply. From it, the code replaces the stored SPK rows and, when the server sends any, the master
 * lists of realisation types and document types. Loading and error panels share the same screen
 * and are toggled by showLoadingScreen and showErrorScreen. A successful download and a network
 * failure both end in showContentScreen, while a reply that cannot be parsed leaves the error
 * panel showing.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.MasterRealisasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityBase {
    DatabaseHelper db;
    private RelativeLayout loadingScreen;
    private RelativeLayout errorScreen;
    private TextView txtLoadingScreen;
    private TextView txtErrorSreen;
    int arrayLength = 0;
    /**
     * Counts rows that the database helper reports as newly stored during the current download. It
     * is reset before each pass and shown in the closing toast.
     */
    int spkbaru = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadingScreen = (RelativeLayout) findViewById(R.id.loadingScreen);
        errorScreen = (RelativeLayout) findViewById(R.id.errorScreen);

        txtLoadingScreen = (TextView) findViewById(R.id.loadingText);
        txtErrorSreen = (TextView) findViewById(R.id.errorText);

        db = new DatabaseHelper(getApplicationContext());

        // Without a connection no request is made and the screen stays on the error panel, never
        // reaching the list.
        if (App.getInstance().isConnected()) {
            getSPK();
        }else{
            showErrorScreen("Error Preparing Data...");
        }

    }

    public void getSPK(){
        // The loading panel stays up until one of the response callbacks either shows the error
        // panel or leaves this activity.
        showLoadingScreen("Downloading SPK");
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,Constants.METHOD_SPK_DOWNLOAD, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{

                            JSONArray itemsArray = response.getJSONArray("spk");
                            int arrayLength = itemsArray.length();

                            // The stored SPK table is cleared before the array is checked, so an
                            // empty "spk" array leaves no SPKs locally, unlike the master lists
                            // below.
                            db.deleteSPK();

                            if(arrayLength > 0){
                                spkbaru = 0;

                                for (int i=0;i<itemsArray.length();i++) {
                                    JSONObject itemObj = (JSONObject) itemsArray.get(i);
                                    SPK spk = new SPK();
                                    spk.setNomor(itemObj.getString("nomor"));
                                    spk.setNosal(itemObj.getString("nosal"));
                                    spk.setTgl(itemObj.getString("tgl"));
                                    spk.setNama(itemObj.getString("nama"));
                                    spk.setAlamat(itemObj.getString("alamat"));
                                    spk.setDesa(itemObj.getString("desa"));
                                    spk.setRt(itemObj.getString("rt"));
                                    spk.setRw(itemObj.getString("rw"));
                                    spk.setSlag(itemObj.getString("no_slag"));
                                    spk.setMeter(itemObj.getString("jenis_mtr"));
                                    spk.setPetugas(itemObj.getString("petugas"));
                                    spk.setTelp(itemObj.getString("no_telp"));
                                    spk.setPetugas_ts(itemObj.getString("petugas_ts"));
                                    spk.setTelp_petugas_ts(itemObj.getString("telp_petugas_ts"));
                                    try {
                                        spk.setLatitude(Double.valueOf(itemObj.getString("lat_pel")));
                                        spk.setLongitude(Double.valueOf(itemObj.getString("long_pel")));
                                    } catch (NumberFormatException e) {
                                        // no location for this customer: the SPK keeps 0,0
                                        e.printStackTrace();
                                    }
                                    //ket ts
                                    if(itemObj.getString("realisasi_bs").trim().length() > 0 ){
                                        // With realisasi_ts "A", ket_realisasi_ts "B" and
                                        // realisasi_bs "C" the text becomes "A B (C) " with a
                                        // trailing space. When realisasi_bs is blank after
                                        // trimming, the text is just "A B".
                                        spk.setRealisasi_tutup(String.valueOf(itemObj.getString("realisasi_ts")+" "+itemObj.getString("ket_realisasi_ts")+" ("+itemObj.getString("realisasi_bs")+") "));
                                    }else{
                                        spk.setRealisasi_tutup(String.valueOf(itemObj.getString("realisasi_ts")+" "+itemObj.getString("ket_realisasi_ts")));
                                    }


                                    // Only rows for which downloadSPK returns true are counted as
                                    // new, so the toast total can be lower than the array length.
                                    if(db.downloadSPK(spk)){
                                        spkbaru++;
                                    }

                                }
                            }

                            //download master realisasi
                            JSONArray itemsArrayRealisasi = response.getJSONArray("master_realisasi");
                            int itemsSize =  itemsArrayRealisasi.length();

                            // Master realisation types are replaced only when the server sends at
                            // least one; an empty array keeps the existing rows.
                            if (itemsSize > 0){
                                db.deleteMasterRealisasi();
                                for (int i=0;i<itemsArrayRealisasi.length();i++) {
                                    JSONObject itemObj = (JSONObject) itemsArrayRealisasi.get(i);

                                    int id = itemObj.getInt("id");
                                    String jenis_realiasi = itemObj.getString("jenis_realisasi");
                                    int status = itemObj.getInt("status");

                                    MasterRealisasi masterRealisasi = new MasterRealisasi();

                                    masterRealisasi.setId(id);
                                    masterRealisasi.setJenis_relisasi(jenis_realiasi);
                                    masterRealisasi.setStatus(status);

                                    db.downloadMasterRealisasi(masterRealisasi);
                                }
                            }

                            //download master dokumen

                            JSONArray itemArrayDokumen = response.getJSONArray("master_dokumen");
                            int itemDokumenSize = itemArrayDokumen.length();

                            // Same rule as the realisation list: the document types are cleared
                            // and reloaded only for a non-empty array.
                            if(itemDokumenSize > 0){
                                db.deleteDokumen();
                                for (int i=0;i<itemArrayDokumen.length();i++){
                                    JSONObject itemObj = (JSONObject) itemArrayDokumen.get(i);

                                    int id = itemObj.getInt("id");
                                    String dokumen = itemObj.getString("jenis_dokumen");

                                    Dokumen dokumen1 = new Dokumen();
                                    dokumen1.setId(id);
                                    dokumen1.setDokumen(dokumen);

                                    Log.d("MASTER DOKUMEN",dokumen);

                                    db.downloadDokumen(dokumen1);
                                }
                            }

                            Toast.makeText(getApplicationContext(),"SPK BARU TERDOWNLOAD : "+spkbaru, Toast.LENGTH_SHORT).show();


                            showContentScreen();
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A missing key or wrongly typed value anywhere aborts the rest of the
                            // import. SPK rows already cleared or written by then stay as they
                            // are, and the activity remains on the error panel.
                            showErrorScreen("Error Preparing Data...");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this,"Terjadi Error Check Koneksi Anda...",Toast.LENGTH_SHORT).show();
                // A failed request still opens the list. The local tables have not been touched on
                // this path, so the list shows whatever was stored earlier.
                showContentScreen();            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only request parameter is the username held by the app singleton.
                params.put("username", App.getInstance().getUsername());
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonReq);
    }




    /**
     * Hides the error panel before showing the loading text so only one panel is visible.
     */
    public void showLoadingScreen(String loadingText){
        errorScreen.setVisibility(View.GONE);
        txtLoadingScreen.setText(loadingText);
        loadingScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showLoadingScreen: hides the loading panel and shows the given message on the
     * error panel.
     */
    public void showErrorScreen(String errorText){
        loadingScreen.setVisibility(View.GONE);
        txtErrorSreen.setText(errorText);
        errorScreen.setVisibility(View.VISIBLE);
    }

    public void showContentScreen(){
        Intent i = new Intent(MainActivity.this, DaftarSPKActivity.class);
        // CLEAR_TOP removes any existing copy of the list activity above it in the task. finish()
        // then drops this screen so back navigation does not return to the download.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
