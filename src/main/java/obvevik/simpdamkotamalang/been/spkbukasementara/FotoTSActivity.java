/*
 * Shows one zoomable photo for the number passed as the "nosal" extra. loadRealisasiTS POSTs that
 * number, reads an error flag and an image path from the JSON reply, and switches between an error
 * panel and the photo panel. The reload button runs the same request again. Both panels stay
 * hidden while a request is in flight.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class FotoTSActivity extends ActivityBase {
    PhotoView imageView;
    Button btnReload;
    private ProgressDialog progressDialog;
    private LinearLayout layoutError, layoutSuccess;
    private Toolbar toolbar;
    /**
     * Kept so the reload button can resend the same number that the intent supplied.
     */
    private String nosal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_ts);

        //Init toolbar
        nosal = getIntent().getStringExtra("nosal");
        toolbar = (Toolbar) findViewById(R.id.toolbarDetail);
        toolbar.setTitle("Foto TS");
        toolbar.setSubtitle("Nomor Saluran :" + nosal);

        //referensi layout
        layoutError = (LinearLayout) findViewById(R.id.layoutErrorFotoTS);
        layoutSuccess = (LinearLayout) findViewById(R.id.layoutFotoTS);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init views
        imageView = (PhotoView) findViewById(R.id.detail_image);
        btnReload = (Button) findViewById(R.id.btnFotoTS);

        //Panggil fungsi load foto realisasi
        loadRealisasiTS(nosal);

        //OnClickListener untuk btn reload
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRealisasiTS(nosal);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Both panels are hidden first, so neither an old photo nor an old error stays visible while
     * the new request runs.
     */
    private void loadRealisasiTS(final String nosal) {
        layoutError.setVisibility(View.GONE);
        layoutSuccess.setVisibility(View.GONE);

        initpDialog("Load foto realisasi...");
        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_GET_FOTO_TS, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hidepDialog();
                    Boolean error = response.getBoolean("error");
                    // "path" is read before the flag is checked, so a reply missing it goes to the
                    // catch and shows the error panel, even when error is true.
                    String msg = response.getString("path");
                    if (error) {
                        layoutError.setVisibility(View.VISIBLE);
                        layoutSuccess.setVisibility(View.GONE);
                    } else {
                        layoutError.setVisibility(View.GONE);
                        layoutSuccess.setVisibility(View.VISIBLE);
                        // Disk and memory caching are both turned off, so each reload fetches the
                        // image again instead of showing an earlier copy. A failed image load
                        // shows image_not_found inside the photo panel rather than switching to
                        // the error panel.
                        Glide.with(FotoTSActivity.this).load(msg).fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .error(R.drawable.image_not_found).into(imageView);
                    }
                } catch (JSONException e) {
                    hidepDialog();
                    layoutError.setVisibility(View.VISIBLE);
                    layoutSuccess.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the error panel, and the reload button there starts a
                // retry.
                hidepDialog();
                layoutError.setVisibility(View.VISIBLE);
                layoutSuccess.setVisibility(View.GONE);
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
}
