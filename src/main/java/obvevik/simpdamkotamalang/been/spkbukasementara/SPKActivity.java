/*
 * Shows one SPK whose fields arrive as Intent extras, and either saves an officer assignment for
 * it or cancels it on the server. onCreate fills the form and then calls init, which downloads the
 * officer list into the AutoCompleteTextView. Picking a suggestion copies that officer's NIP into
 * tvNIP, and simpanSPK sends that value, not the typed name. Which of the two buttons is visible
 * is decided once, from the petugas_id extra. All three server calls go through App's request
 * queue and show the ActivityBase progress dialog, which every response, parse-failure and error
 * path hides again.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.PetugasAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.petugas;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPKActivity extends ActivityBase {
    private Toolbar toolbar;
    private AutoCompleteTextView petugasBS;
    private EditText edNomor, edTgl_Order, edNosal, edNama, edAlamat, edDesa, edTutupan;
    private FloatingActionButton btnSPK, btnHapus;
    private TextView tvNIP;
    /**
     * Rebuilt on each officer download that returns a non-empty list, and attached to petugasBS.
     */
    private PetugasAdapter petugasAdapter;
    /**
     * Officer list backing petugasAdapter; it is cleared at the start of every download response,
     * so a reload replaces the entries rather than appending to them.
     */
    private ArrayList<petugas> tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk);
        // All nine extras are read as strings; for a missing one, setText(null) simply shows an
        // empty field.
        String nomor=getIntent().getStringExtra("nomor");
        String tgl_order=getIntent().getStringExtra("tgl_order");
        String nosal=getIntent().getStringExtra("nosal");
        String nama=getIntent().getStringExtra("nama");
        String alamat=getIntent().getStringExtra("alamat");
        String desa=getIntent().getStringExtra("desa");
        String petugas=getIntent().getStringExtra("petugas");
        // petugas_id must be present, because its length below decides which button shows; an
        // empty string means no officer is assigned yet.
        String petugas_id=getIntent().getStringExtra("petugas_id");
        String tutupan=getIntent().getStringExtra("tutupan");
        toolbar = (Toolbar) findViewById(R.id.toolbarSPK);
        toolbar.setTitle("SPK BS");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edNomor = (EditText) findViewById(R.id.edNomorOrder);
        edTgl_Order = (EditText) findViewById(R.id.edTglOrder);
        edNosal = (EditText) findViewById(R.id.edNosal);
        edNama = (EditText) findViewById(R.id.edNama);
        edAlamat = (EditText) findViewById(R.id.edAlamat);
        edDesa = (EditText) findViewById(R.id.edDesa);
        edTutupan = (EditText) findViewById(R.id.edTutupan);

        tvNIP = (TextView) findViewById(R.id.tvNIP);
        petugasBS = (AutoCompleteTextView) findViewById(R.id.petugasBS);
        btnSPK = (FloatingActionButton) findViewById(R.id.btn_spk);
        btnHapus = (FloatingActionButton) findViewById(R.id.btn_hapus);
        tag = new ArrayList<petugas>();

        // The officer download is asynchronous, so the fields below are filled before the
        // suggestion list arrives.
        init();
        edNomor.setText(nomor);
        edTgl_Order.setText(tgl_order);
        edNosal.setText(nosal);
        edNama.setText(nama);
        edAlamat.setText(alamat);
        edDesa.setText(desa);
        edTutupan.setText(tutupan);
        // tvNIP holds the NIP of the chosen officer and is the value simpanSPK sends; petugasBS
        // only shows the name.
        tvNIP.setText(petugas_id);
        petugasBS.setText(petugas);
        // An SPK that already has an assigned officer can only be cancelled
        if(petugas_id.length() > 0){
            btnSPK.setVisibility(View.GONE);
            btnHapus.setVisibility(View.VISIBLE);
        } else {
            btnSPK.setVisibility(View.VISIBLE);
            btnHapus.setVisibility(View.GONE);
        }

        petugasBS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the petugas objects built in init. After onCreate, this is the only
                // place that changes tvNIP, so a name typed without picking a suggestion leaves
                // the NIP as it was.
                petugas ptgs = (petugas) parent.getAdapter().getItem(position);
                petugasBS.setText(ptgs.getNama());
                tvNIP.setText(ptgs.getNip());
            }
        });

        btnSPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is on the NIP label, not the typed name: with an empty petugas_id
                // extra and no suggestion picked, saving is blocked.
                if (tvNIP.getText().toString().trim().length() == 0) {
                    Toast.makeText(SPKActivity.this, "Petugas Buka Sementara belum dipilih !!!", Toast.LENGTH_SHORT).show();
                } else {
                    simpanSPK();
                }

            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hapusSPK asks for confirmation before it sends anything.
                hapusSPK();
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so the event counts as handled even for items other than
        // Home.
        return true;
    }

    /**
     * Posts a request with no parameters for the officer list, then rebuilds tag from the
     * "petugasbs" array of objects with "nip" and "nama_lengkap". The adapter is attached only
     * when the array is non-empty; an empty array leaves petugasBS without new suggestions. A
     * malformed reply only hides the dialog, while a network error also shows a toast.
     */
    void init() {
        initpDialog("Download Data ... ");
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_GET_PETUGAS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hidepDialog();
                            tag.clear();
                            // A reply without a "petugasbs" array throws here and goes to the
                            // catch, leaving tag empty.
                            JSONArray itemsArray = response.getJSONArray("petugasbs");

                            Log.d("PETUGASBS", itemsArray.toString());
                            int arrayLength = itemsArray.length();
                            if (arrayLength > 0) {
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject itemObj = (JSONObject) itemsArray.get(i);
                                    String nip = itemObj.getString("nip");
                                    String nama = itemObj.getString("nama_lengkap");

                                    tag.add(new petugas(nip, nama));

                                }
                                petugasAdapter = new PetugasAdapter(SPKActivity.this, tag);
                                petugasBS.setAdapter(petugasAdapter);
                                // With a threshold of 1, suggestions appear after the first typed
                                // character.
                                petugasBS.setThreshold(1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(SPKActivity.this, "Error Koneksi, Coba Kembali", Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sends the SPK number, the chosen NIP, the nosal and the logged-in username. The reply must
     * carry a boolean "success" and a string "msg". On success it shows msg and closes the screen.
     * On failure it shows msg as a long toast and stays open, so another officer can be picked. A
     * reply missing either key only hides the dialog.
     */
    void simpanSPK() {
        initpDialog("Simpan SPK...");
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_SIMPAN_SPK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hidepDialog();
                            Boolean result = response.getBoolean("success");
                            String msg = response.getString("msg");

                            if (result) {
                                Toast.makeText(SPKActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(SPKActivity.this, msg, Toast.LENGTH_LONG).show();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Error Koneksi, Coba Kembali", Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Values are sent exactly as the fields show them, without trimming.
                params.put("nomor", edNomor.getText().toString());
                params.put("petugas", tvNIP.getText().toString());
                params.put("nosal", edNosal.getText().toString());
                params.put("username", App.getInstance().getUsername());

                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Builds a confirmation from the yes_no_dialog layout. The progress dialog is prepared here
     * but shown only after Yes. Yes queues a request with the trimmed SPK number and the username,
     * then closes the confirmation while the request runs. Every parsed reply shows the server's
     * msg, and the screen closes only when "success" is true.
     */
    void hapusSPK() {
        initpDialog("Batalkan SPK...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.yes_no_dialog, null);
        builder.setView(dialogLayout);
        final Button btn_positive = (Button) dialogLayout.findViewById(R.id.setuju_keluar);
        final Button btn_negative = (Button) dialogLayout.findViewById(R.id.tdk_setuju_keluar);
        final TextView txv_title = (TextView) dialogLayout.findViewById(R.id.dialog_titile);
        final TextView txv_message = (TextView) dialogLayout.findViewById(R.id.dialog_tv);
        txv_title.setText("Confirm");
        txv_message.setText("Apakah anda yakin untuk membatalkan SPK ini ?");

        final AlertDialog dialog = builder.create();

        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpDialog();
                CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_HAPUS_SPK, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Boolean result = response.getBoolean("success");
                                    String msg = response.getString("msg");
                                    // Both keys are read before the dialog is hidden, so a reply
                                    // missing either one goes to the catch, which hides it
                                    // instead.
                                    hidepDialog();
                                    Toast.makeText(SPKActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    if (result) {
                                        finish();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hidepDialog();


                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(SPKActivity.this, "Error Koneksi, Coba Kembali", Toast.LENGTH_SHORT).show();
                        hidepDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("nomor", edNomor.getText().toString().trim());
                        params.put("username", App.getInstance().getUsername());

                        return params;
                    }

                };

                App.getInstance().addToRequestQueue(jsonReq);
                // The queued request carries on after the confirmation closes; its callbacks still
                // act on this activity.
                dialog.cancel();

            }
        });
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No closes the confirmation without sending any request.
                dialog.cancel();
            }
        });

        dialog.show();

    }
}
