/*
 * Lets the user add or edit one item line of a bon, identified by the "nomor" and "spk" intent
 * extras, and posts it to the server. onCreate branches on the "edit" extra. With "1" it fills the
 * fields from intent extras. Otherwise it hides the code field, shows an autocomplete, and calls
 * loadStock to fetch the stock list; picking an entry fills name, size, unit, stock and status.
 * The toolbar title and subtitle hold nomor and spk, and simpanItem reads them back from the
 * toolbar when it builds the save request. The status field carries the item status from either
 * branch into that request.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.StockAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.StockBarang;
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

public class ItemBonDtlActivity extends ActivityBase {

    private FloatingActionButton btnSimpan;
    private Toolbar toolbar;
    private TextView tvkode, tvnama, tvukuran, tvsatuan, tvstock, tvqty;
    /**
     * Raw intent extras. In edit mode the item values come from here; edit itself chooses the mode
     * and is sent back to the server on save.
     */
    String edit, nomor, spk, kode, nama, ukuran, satuan, stock, qty, status;
    /**
     * Stock list filled by loadStock and backing the autocomplete adapter; it is created only in
     * add mode.
     */
    private ArrayList<StockBarang> tag;
    /**
     * Code picker used only in add mode; on save its text replaces tvkode as the item code.
     */
    private AutoCompleteTextView pilihKode;
    private StockAdapter stockAdapter;
    private AutoCompleteTextView pilihNama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_bon_dtl);

        toolbar = (Toolbar)findViewById(R.id.toolbarBon);
        tvkode = (TextView)findViewById(R.id.etKodeBarang);
        tvnama = (TextView)findViewById(R.id.etNamaBarang);
        tvukuran = (TextView)findViewById(R.id.etUkuranBarang);
        tvsatuan = (TextView)findViewById(R.id.etSatuanBarang);
        tvstock = (TextView)findViewById(R.id.etStockBarang);
        tvqty = (TextView)findViewById(R.id.etQtyBarang);
        btnSimpan = (FloatingActionButton)findViewById(R.id.btn_simpanItem);
        pilihKode = (AutoCompleteTextView)findViewById(R.id.pilihKodeBarang);

        // The caller must always supply the "edit" extra, because it is dereferenced here and
        // again in simpanItem's parameters.
        edit = getIntent().getStringExtra("edit");
        nomor = getIntent().getStringExtra("nomor");
        spk = getIntent().getStringExtra("spk");
        if (edit.equalsIgnoreCase("1")){
            kode = getIntent().getStringExtra("kode");
            nama = getIntent().getStringExtra("nama");
            ukuran = getIntent().getStringExtra("ukuran");
            satuan = getIntent().getStringExtra("satuan");
            status = getIntent().getStringExtra("status");
            stock = getIntent().getStringExtra("stock");
            qty = getIntent().getStringExtra("qty");

            // In edit mode the code stays in the plain text view and is sent from there.
            tvkode.setText(kode);
            tvnama.setText(nama);
            tvukuran.setText(ukuran);
            tvsatuan.setText(satuan);
            tvstock.setText(stock);
            tvqty.setText(qty);
        } else {
            // In add mode the plain code view is hidden, and the autocomplete takes over both
            // entry and the code sent on save.
            tvkode.setVisibility(View.GONE);
            pilihKode.setVisibility(View.VISIBLE);
            tag = new ArrayList<>();
            // loadStock is asynchronous, so suggestions only appear after the server answers.
            loadStock();
            pilihKode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is taken from the adapter, which may be filtered, so position
                    // indexes the adapter's current list, not tag.
                    StockBarang stockBarang = (StockBarang) parent.getAdapter().getItem(position);
                    pilihKode.setText(stockBarang.getKode());
                    tvnama.setText(stockBarang.getNama());
                    tvukuran.setText(stockBarang.getUkuran());
                    tvsatuan.setText(stockBarang.getSatuan());
                    tvstock.setText(String.valueOf(stockBarang.getStock()));
                    // Status has no view of its own, so it is kept in the field for simpanItem;
                    // until a suggestion is picked in add mode it stays null.
                    status = stockBarang.getStatus();
                }
            });
        }
        // These toolbar values are read back as the "nomor" and "spk" save parameters, so they
        // must be set before saving.
        toolbar.setTitle(nomor);
        toolbar.setSubtitle(spk);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing 0 means the screen closes only when the server reports success.
                simpanItem(0);
            }
        });
    }

    /**
     * Posts an empty parameter map and expects a "stock" array of objects with string kode, nama,
     * ukuran, satuan and status, and an int stock.
     */
    public void loadStock(){
        String url = Constants.METHOD_GET_STOCK;

        initpDialog("Download Data ... ");
        showpDialog();

        final CustomRequest jsonReq = new CustomRequest(Request.Method.POST,url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hidepDialog();
                            // Clearing first keeps a repeated load from duplicating entries.
                            tag.clear();
                            JSONArray itemsArray = response.getJSONArray("stock");
                            Log.d("stock", itemsArray.toString());
                            int arrayLength = itemsArray.length();
                            // With an empty array no adapter is attached, so the autocomplete
                            // offers nothing.
                            if (arrayLength>0){
                                for (int i=0; i<itemsArray.length(); i++){
                                    JSONObject itemObj = (JSONObject)itemsArray.get(i);
                                    String kode = itemObj.getString("kode");
                                    String nama = itemObj.getString("nama");
                                    String ukuran = itemObj.getString("ukuran");
                                    String satuan = itemObj.getString("satuan");
                                    String status = itemObj.getString("status");
                                    int stock = itemObj.getInt("stock");

                                    tag.add(new StockBarang(kode, nama, ukuran, satuan, stock, status));
                                }
                                stockAdapter = new StockAdapter(ItemBonDtlActivity.this, tag);
                                pilihKode.setAdapter(stockAdapter);
                                // A threshold of 1 shows suggestions after the first typed
                                // character.
                                pilihKode.setThreshold(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ItemBonDtlActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }
        )  {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Checks run in order and stop at the first failure: no name means no item was chosen or
     * filled, then an empty quantity, then quantity above stock. For example, qty "5" with stock
     * "3" gives 5 > 3, shows a toast, and sends nothing.
     */
    public void simpanItem(final int exit){
        if (tvnama.getText().toString().trim().length() == 0){
            Toast.makeText(ItemBonDtlActivity.this, "Item bon belum dipilih", Toast.LENGTH_SHORT).show();
        }else if (tvqty.getText().toString().trim().length()==0){
            Toast.makeText(ItemBonDtlActivity.this, "Jumlah Item belum diisi", Toast.LENGTH_SHORT).show();
        }else if (Integer.valueOf(tvqty.getText().toString()) > Integer.valueOf(tvstock.getText().toString())) {
            Toast.makeText(ItemBonDtlActivity.this, "Permintaan Barang melebih Stock", Toast.LENGTH_SHORT).show();
        } else{
            String url = Constants.METHOD_SIMPAN_ITEMBON;

            initpDialog("Simpan Item Bon...");
            showpDialog();

            final CustomRequest jsonReq = new CustomRequest(Request.Method.POST,url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                hidepDialog();
                                // The response must carry a boolean "success" and a string "msg".
                                // On failure the screen stays open so the user can correct the
                                // entry.
                                Boolean result = response.getBoolean("success");
                                String msg = response.getString("msg");
                                if (result){
                                    Toast.makeText(ItemBonDtlActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    ItemBonDtlActivity.this.finish();
                                } else {
                                    Toast.makeText(ItemBonDtlActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                // A value of 1 closes the screen whatever the result; the save
                                // button passes 0.
                                if (exit == 1)
                                    ItemBonDtlActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hidepDialog();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ItemBonDtlActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    hidepDialog();
                }
            }
            )  {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // nomor and spk come from the toolbar set in onCreate, not from the intent
                    // fields.
                    params.put("nomor", toolbar.getTitle().toString());
                    params.put("spk", toolbar.getSubtitle().toString());
                    // Both branches send the same keys; only the source of "kode" differs.
                    if (edit.equalsIgnoreCase("1")){
                        params.put("kode", tvkode.getText().toString());
                        params.put("qty", tvqty.getText().toString());
                        params.put("status", status);
                        params.put("satuan", tvsatuan.getText().toString());
                        params.put("stock", tvstock.getText().toString());
                        params.put("edit", edit);
                    }else {
                        params.put("kode", pilihKode.getText().toString());
                        params.put("qty", tvqty.getText().toString());
                        params.put("status", status);
                        params.put("satuan", tvsatuan.getText().toString());
                        params.put("stock", tvstock.getText().toString());
                        params.put("edit", edit);
                    }

                    return params;
                }
            };

            // Adding request to request queue
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow only closes the screen. The method returns true for every item, so all
            // menu selections count as handled.
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

}
