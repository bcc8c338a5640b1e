/*
 * Lists the orders for temporary reopening downloaded from the server and lets the user search
 * them. onResume calls loadOrder, which posts to METHOD_GET_ORDER_BS, parses the "order" array
 * into OrderBs objects and swaps in a new OrderAdapter, then reapplies the current search text.
 * Each keystroke in the search box filters that adapter, and a tap packs the chosen order's fields
 * into extras for SPKActivity. Because loading runs on every resume, coming back from SPKActivity
 * refreshes the list.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.OrderAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.OrderBs;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders for temporary reopening; a tap opens SPKActivity to assign an officer or cancel.
 */
public class DaftarOrderActivity extends ActivityBase {
    private EditText txtSearch;
    private ListView listView;
    /**
     * Replaced on every successful download, so the listeners read this field at call time instead
     * of keeping their own reference.
     */
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_order);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarOrder);
        toolbar.setTitle("Order Buka Sementara");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = (EditText) findViewById(R.id.inputSearch);
        listView = (ListView) findViewById(R.id.listOrder);
        // Starts empty so the list and the search box work before the first download answers.
        adapter = new OrderAdapter(this, new ArrayList<OrderBs>());
        listView.setAdapter(adapter);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than s and filters whichever adapter is current at
                // that moment, which may be a newer one set by loadOrder.
                adapter.filter(txtSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem works on the filtered rows, so the position matches what the user sees
                // after a search.
                OrderBs order = (OrderBs) adapter.getItem(position);
                Intent intent = new Intent(DaftarOrderActivity.this, SPKActivity.class);
                intent.putExtra("nomor", order.getNomor());
                intent.putExtra("tgl_order", order.getTgl_order());
                intent.putExtra("nosal", order.getNosal());
                intent.putExtra("nama", order.getNama());
                intent.putExtra("alamat", order.getAlamat());
                intent.putExtra("desa", order.getDesa());
                intent.putExtra("petugas", order.getPetugas());
                intent.putExtra("petugas_id", order.getPetugas_id());
                // The order's realisasi is sent under the key tutupan, not realisasi.
                intent.putExtra("tutupan", order.getRealisasi());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from SPKActivity, so changes made there show
        // up.
        loadOrder();
    }

    private void loadOrder() {
        // The message is set before showing because ActivityBase keeps a single dialog for every
        // message.
        initpDialog("Download Order...");
        showpDialog();
        // Posts with null params, so the request carries no form fields; CustomRequest parses the
        // body into a JSONObject.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_GET_ORDER_BS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden first so that it closes even when parsing fails
                        // below.
                        hidepDialog();
                        try {
                            JSONArray items = response.getJSONArray("order");
                            ArrayList<OrderBs> orders = new ArrayList<OrderBs>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject o = items.getJSONObject(i);
                                // getString throws JSONException for a missing key, so one
                                // incomplete entry drops the whole download and the list keeps
                                // what it showed before.
                                orders.add(new OrderBs(o.getString("nomor"), o.getString("tgl_order"), o.getString("nosal"),
                                        o.getString("nama"), o.getString("alamat"), o.getString("desa"), o.getString("no_telp"),
                                        o.getString("tgl_spk"), o.getString("petugas"), o.getString("petugas_id"),
                                        o.getString("realisasi")));
                            }
                            // A fresh adapter replaces the old one and is given the current search
                            // text, so a query typed before or during the download still applies.
                            adapter = new OrderAdapter(DaftarOrderActivity.this, orders);
                            listView.setAdapter(adapter);
                            adapter.filter(txtSearch.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also reached when CustomRequest cannot parse the body as JSON, since that
                // failure becomes a ParseError.
                Toast.makeText(DaftarOrderActivity.this, "Error Koneksi, Coba Kembali", Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        });
        App.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no item falls through to other handlers.
        return true;
    }
}
