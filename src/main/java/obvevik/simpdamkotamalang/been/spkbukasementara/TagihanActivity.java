/*
 * Looks up the water bill for one nosal typed by the user and shows the customer details, the
 * amount for each period and a grand total. The button runs cekNosal first, and only valid input
 * reaches cariTagihan, which posts the lookup. Its reply either fills the labels and list and
 * reveals the result panels through showTagihan, or restores the empty state through hideTagihan.
 * The grand total adds a stamp-duty amount for each period, while the list shows the amounts
 * without it. rupiah formats that total for display.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.TagihanListAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Tagihan;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.Helper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagihanActivity extends ActivityBase{
    private Toolbar toolbar;
    private EditText etNosal;
    private Button btnTagihan;
    private LinearLayout defaultTagihan, resultTagihan;
    private RelativeLayout totalTagihan;
    private TextView tvNosal, tvNama, tvAlamat, tvGolongan, tvTotal, tvBayar, tvStatus;
    /**
     * Holds the text most recently checked by cekNosal.
     */
    private String nosal;
    private TagihanListAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan);

        toolbar = (Toolbar) findViewById(R.id.toolbarTagihan);
        toolbar.setTitle("Tagihan Rekening Air");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etNosal=(EditText)findViewById(R.id.nosalTagihan);
        defaultTagihan = (LinearLayout)findViewById(R.id.defaultTagihan);
        resultTagihan=(LinearLayout)findViewById(R.id.resultTagihan);
        totalTagihan = (RelativeLayout) findViewById(R.id.totalTagihan);
        tvNosal = (TextView)findViewById(R.id.txtNosalTagihan);
        tvNama =(TextView)findViewById(R.id.txtNamaTagihan);
        tvAlamat = (TextView)findViewById(R.id.txtAlamatTagihan);
        tvGolongan = (TextView)findViewById(R.id.txtGolonganTagihan);
        tvTotal = (TextView)findViewById(R.id.txtTotalTagihan);
        tvBayar = (TextView)findViewById(R.id.txtBayarTagihan);
        tvStatus = (TextView)findViewById(R.id.txtStatusTagihan);
        btnTagihan=(Button)findViewById(R.id.btnTagihan);
        btnTagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cekNosal also puts the error message on the field, so nothing else is needed
                // when it fails.
                if(cekNosal()){
                    cariTagihan(etNosal.getText().toString());
                }

            }
        });

        // The result panels start hidden until a lookup succeeds.
        hideTagihan();
        listView = (ListView)findViewById(R.id.listTagihan);
    }

    /**
     * Clears the previous error first. It rejects empty input with a "must be filled" message, and
     * input that Helper.isValidSearchQuery refuses with a character message; either case returns
     * false. The text is not trimmed, so a single space is not empty and goes on to the query
     * check.
     */
    public Boolean cekNosal(){
        nosal=etNosal.getText().toString();
         etNosal.setError(null);
        Boolean semua=true;
        Helper helper = new Helper();
        if(nosal.length() ==0) {
            semua=false;
            etNosal.setError("Nosal harus diisi");
        } else if(!helper.isValidSearchQuery(nosal)){
            semua=false;
            etNosal.setError("Karakter tidak sesuai");
        }
        return semua;
    }


    /**
     * Posts the nosal and expects a boolean "success". When it is true, the reply must also hold
     * the strings nosal, nama, alamat, golongan, tgl_bayar and pesan, plus a "tagihan" array of
     * objects with "periode" and an integer "total". A missing key or wrong type lands in the
     * catch, which shows a toast, hides the results and closes the progress dialog.
     */
    public void cariTagihan(final String nosal) {
            showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_GET_TAGIHAN, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Boolean result = response.getBoolean("success");
                            if (result) {
                                tvNosal.setText(response.getString("nosal"));
                                tvNama.setText(response.getString("nama"));
                                tvAlamat.setText(response.getString("alamat"));
                                tvGolongan.setText(response.getString("golongan"));
                                tvBayar.setText(response.getString("tgl_bayar"));
                                tvStatus.setText(response.getString("pesan"));

                                JSONArray itemsArray = response.getJSONArray("tagihan");

                                double total, materai, resultTotal = 0;
                                    String tag;
                                    ArrayList<Tagihan> tagih = new ArrayList<Tagihan>();
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject itemObj = (JSONObject) itemsArray.get(i);
                                        tag = itemObj.getString("periode");
                                        // total is read as an int and widened to double; the list
                                        // entry gets this amount without the stamp duty.
                                        total = itemObj.getInt("total");

                                        // Stamp duty (materai) per period depends on the billed amount
                                        if(total> 250000 && total <= 1000000){
                                            materai = 3000;
                                        } else if(total > 1000000){

                                            materai = 6000;
                                        } else {
                                            materai = 0;
                                        }

                                        // Worked example: periods of 200000, 800000 and 1500000
                                        // get 0, 3000 and 6000 added, so resultTotal is 2509000.
                                        // At the boundaries, exactly 250000 gets 0 and exactly
                                        // 1000000 gets 3000.
                                        resultTotal += total+materai;


                                        tagih.add(new Tagihan(tag, total));
                                    }

                                    adapter = new TagihanListAdapter(TagihanActivity.this, tagih);
                                    listView.setAdapter(adapter);
                                    // The grand total is the only figure here that includes stamp
                                    // duty.
                                    tvTotal.setText(rupiah(resultTotal));

                                showTagihan();
                                hidepDialog();


                            } else {
                                // A false "success" is treated as "bill not found", and the result
                                // panels are hidden again.
                                Toast.makeText(getApplicationContext(), "Tagihan tidak ditemukan", Toast.LENGTH_SHORT).show();
                                hidepDialog();
                                hideTagihan();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Data tagihan tidak sesuai, Coba Kembali", Toast.LENGTH_SHORT).show();
                            hideTagihan();
                            hidepDialog();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Error Koneksi, Coba Kembali", Toast.LENGTH_SHORT).show();
                hideTagihan();
                hidepDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nosal", nosal);

                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);

        }

    /**
     * Starts from the default locale's currency pattern but replaces its symbols: an empty
     * currency sign, a comma as decimal separator and a dot for grouping, then prefixes "Rp.".
     * With a two-decimal pattern, 2509000 becomes "Rp.2.509.000,00". The number of fraction digits
     * and the negative form follow the default locale's pattern.
     */
    public static String rupiah(double angka ) {

        DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setCurrencySymbol("");
        dfs.setMonetaryDecimalSeparator(',');
        dfs.setGroupingSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        String hsl = "Rp."+ df.format(angka);
        return hsl;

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
     * showTagihan and hideTagihan set the same three panels to opposite states: the results and
     * total on one side, the default panel on the other.
     */
    public void showTagihan(){
        resultTagihan.setVisibility(View.VISIBLE);
        totalTagihan.setVisibility(View.VISIBLE);
        defaultTagihan.setVisibility(View.GONE);
    }

    public void hideTagihan(){
        resultTagihan.setVisibility(View.GONE);
        totalTagihan.setVisibility(View.GONE);
        defaultTagihan.setVisibility(View.VISIBLE);
    }
}
