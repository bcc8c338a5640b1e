/*
 * Shows the items of one bon, identified by the "nomor" and "spk" extras, and lets the user add,
 * edit, delete and save them through POST requests. The two extras become the toolbar title and
 * subtitle, and every later request and every launched ItemBonDtlActivity reads them back from the
 * toolbar. initDetailBon fetches the list into the shared tag list, installs a new adapter and
 * rebinds the tap and long-press handlers, whose positions index into tag. Deleting and saving
 * each go through a yes/no dialog first, and a successful delete reloads the list. The list is
 * also reloaded in onPostResume, which runs right after onCreate on launch and again on every
 * return from the item screen.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.ItemBonAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.ItemBon;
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

public class DtlBon extends ActivityBase {

    private Toolbar toolbar;
    /**
     * Items from the last parsed detail response; the tap and long-press handlers use the list
     * position directly as an index here, so this list must match the adapter's rows.
     */
    private ArrayList<ItemBon> tag;
    private ListView detailBon;
    private FloatingActionButton btn_tambah_item;

    // data spk
    String nomor,spk;

    // adapter
    private ItemBonAdapter bonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtl_bon);

        // Both extras must be present: they become the toolbar title and subtitle, which the
        // requests and launched screens later read with toString.
        nomor=getIntent().getStringExtra("nomor");
        spk=getIntent().getStringExtra("spk");

        // init toolbar
        toolbar= (Toolbar) findViewById(R.id.toolbarDetail);
        toolbar.setTitle(nomor);
        toolbar.setSubtitle(spk);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tag=new ArrayList<>();
        detailBon= (ListView) findViewById(R.id.listDetailBonBaru);
        // init progress dialog

        initpDialog("Download Detail Bon...");
        // The first load passes refresh 0. onPostResume then sends a second load with refresh 1
        // right after onCreate, so two requests go out on launch, and whichever response arrives
        // last fills the list.
        initDetailBon(0);

        btn_tambah_item= (FloatingActionButton) findViewById(R.id.btn_tambah_item);
        // A bon whose number starts with RB, in any letter case, cannot take new items, so the add
        // button is hidden; nomor needs at least two characters for this substring.
        if(nomor.substring(0,2).equalsIgnoreCase("RB")){
            btn_tambah_item.setVisibility(View.GONE);
        }
        btn_tambah_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DtlBon.this);
                View dialogView   = LayoutInflater.from(DtlBon.this).inflate(R.layout.yes_no_dialog,null);

                builder.setView(dialogView);

                // Declared final so the button listeners can capture it, which is why
                // builder.create() is assigned to it before those listeners are built.
                final AlertDialog dialog;

                Button btn_positive = (Button) dialogView.findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView.findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView.findViewById(R.id.dialog_tv);

                tvTitle.setText("Tambah Item");
                tvContent.setText("Apakah anda yakin untuk menambah item bon ?");

                dialog = builder.create();
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(DtlBon.this,ItemBonDtlActivity.class);
                        intent.putExtra("nomor",toolbar.getTitle().toString());
                        intent.putExtra("spk",toolbar.getSubtitle().toString());
                        // This screen sends edit "0" with only the bon and SPK, while the tap
                        // handler sends edit "1" plus the item's fields; when ItemBonDtlActivity
                        // returns, onPostResume reloads the list.
                        intent.putExtra("edit","0");
                        startActivity(intent);
                    }
                });
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * POSTs nomor and spk taken from the toolbar plus refresh (0 on first load, 1 afterward), then
     * replaces tag with the parsed "detailbon" entries and sets a new adapter. Each call also
     * registers the tap and long-press handlers again, replacing the previous ones.
     */
    public void initDetailBon(final int refresh){
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_DETAIL_BON, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    hidepDialog();
                    // tag is cleared before parsing, so if the reply has no "detailbon" array, the
                    // exception is thrown after tag is already empty, and the catch only hides the
                    // dialog.
                    tag.clear();
                    JSONArray itemsArray = response.getJSONArray("detailbon");
                    int arrayLength = itemsArray.length();
                    // An empty array skips the loop but still reaches the adapter step, so the
                    // list is shown empty instead of keeping earlier rows.
                    if(arrayLength>0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject itemObj = (JSONObject) itemsArray.get(i);
                            // get variable
                            String kode = itemObj.getString("kode");
                            String nama = itemObj.getString("nama");
                            String ukuran = itemObj.getString("ukuran");
                            String qty = itemObj.getString("qty");
                            String satuan = itemObj.getString("satuan");
                            String status = itemObj.getString("status");
                            String stok = itemObj.getString("stok");
                            // These locals shadow the activity's spk field; each item's own spk
                            // and bon are what the delete request later sends.
                            String spk = itemObj.getString("spk");
                            String bon = itemObj.getString("bon");
                            // add to tag
                            tag.add(new ItemBon(kode, nama, ukuran, qty, satuan, status, stok, spk, bon));
                        }
                    }
                    // add data to adapter
                    bonAdapter = new ItemBonAdapter(DtlBon.this,tag);
                    detailBon.setAdapter(bonAdapter);
                }catch (JSONException e){
                    e.printStackTrace();
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves tag and the current adapter unchanged and only shows a
                // fixed message.
                Toast.makeText(getApplicationContext(),"Error Koneksi, Coba Kembali",Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Read when the request is sent, from the toolbar, not from the fields captured in
                // onCreate.
                params.put("nomor", toolbar.getTitle().toString());
                params.put("spk",toolbar.getSubtitle().toString());
                params.put("refresh",String.valueOf(refresh));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonReq);

        // A tap opens the item for editing with its fields copied into extras; the stok value
        // travels under the key "stock".
        detailBon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DtlBon.this,ItemBonDtlActivity.class);
                intent.putExtra("nomor",toolbar.getTitle().toString());
                intent.putExtra("spk",toolbar.getSubtitle().toString());
                intent.putExtra("kode",tag.get(position).getKode());
                intent.putExtra("nama",tag.get(position).getNama());
                intent.putExtra("ukuran",tag.get(position).getUkuran());
                intent.putExtra("satuan",tag.get(position).getSatuan());
                intent.putExtra("status",tag.get(position).getStatus());
                intent.putExtra("stock",tag.get(position).getStok());
                intent.putExtra("qty",tag.get(position).getQty());
                intent.putExtra("edit","1");
                startActivity(intent);
            }
        });

        // A long press asks for confirmation and then deletes with the item's own spk and bon, not
        // the toolbar values. These values are captured before the dialog opens, so they stay
        // fixed even if tag is reloaded while the dialog is showing.
        detailBon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String kode = tag.get(position).getKode();
                final String nomor = tag.get(position).getBon();
                final String spk = tag.get(position).getSpk();

                AlertDialog.Builder builder = new AlertDialog.Builder(DtlBon.this);
                View dialogView   = LayoutInflater.from(DtlBon.this).inflate(R.layout.yes_no_dialog,null);

                builder.setView(dialogView);

                final AlertDialog dialog;

                Button btn_positive = (Button) dialogView.findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView.findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView.findViewById(R.id.dialog_tv);

                tvTitle.setText("Hapus Item Bon");
                tvContent.setText("Apakah anda yakin untuk menghapus Item "+tag.get(position).getNama()+" "+tag.get(position).getUkuran()+" ?");

                dialog = builder.create();
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        hapusItem(kode,spk,nomor);
                    }
                });
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the tap handler does not also open
                // the item.
                return true;
            }
        });
    }

    /**
     * Deletes one item by kode, spk and bon number. The reply must carry "success" and "msg": msg
     * is shown either way, and only a success triggers a reload with refresh 1 so the removed row
     * disappears.
     */
    public void hapusItem(final String kode, final String spk, final String nomor){
        initpDialog("Hapus Item Bon...");
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_HAPUS_ITEM_BON, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    hidepDialog();
                    Boolean result = response.getBoolean("success");
                    String msg = response.getString("msg");
                    if(result){
                        Toast.makeText(DtlBon.this,msg,Toast.LENGTH_SHORT).show();
                        initDetailBon(1);
                    }else{
                        Toast.makeText(DtlBon.this,msg,Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's raw error text, unlike the fixed message that the list load uses.
                Toast.makeText(DtlBon.this, error.toString(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("kode", kode);
                params.put("spk", spk);
                params.put("nomor", nomor);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_itembon, menu);
        return true;
    }

    /**
     * Home closes the screen; the save action asks for confirmation and then submits the whole bon
     * through simpanItemBon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_simpanitembon:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.yes_no_dialog,null);

                builder.setView(dialogView);

                final AlertDialog dialog;

                Button btn_positive = (Button) dialogView.findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView.findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView.findViewById(R.id.dialog_tv);

                tvTitle.setText("Simpan Bon");
                tvContent.setText("Apakah anda yakin untuk menyimpan bon ini ?");

                dialog = builder.create();
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read only when the user confirms, from the toolbar that onCreate filled.
                        String nomor= toolbar.getTitle().toString();
                        String spk = toolbar.getSubtitle().toString();
                        dialog.cancel();
                        simpanItemBon(nomor,spk);
                    }
                });
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Submits the bon identified by nomor and spk. On success the server message is shown and the
     * screen closes; if the server refuses, the screen stays open with its message. A reply
     * lacking "success" or "msg" throws before any toast, so only the dialog is hidden.
     */
    public void simpanItemBon(final String nomor, final String spk){
        initpDialog("Simpan Bon");
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_SIMPAN_BON, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    hidepDialog();
                    Boolean result = response.getBoolean("success");
                    String msg = response.getString("msg");

                    if(result){
                        Toast.makeText(DtlBon.this,msg,Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(DtlBon.this,msg,Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DtlBon.this,error.toString(),Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("spk",spk);
                params.put("nomor",nomor);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Runs after every resume, including the first one right after onCreate, so coming back from
     * ItemBonDtlActivity reloads the list with refresh 1.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initDetailBon(1);
    }
}
