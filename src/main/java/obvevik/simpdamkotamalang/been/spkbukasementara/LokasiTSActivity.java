/*
 * Shows on a map where the service line given by the "nosal" intent extra is located. onCreate
 * sets up the toolbar and layouts, then initMap configures the map fragment and calls
 * loadRealisasiTS, which posts the number to the server through the app's shared Volley queue. The
 * reply either places a marker and centres the camera, or swaps the map layout for an error layout
 * whose reload button repeats the whole initMap sequence. The progress dialog opened before each
 * request is hidden on every outcome: success, server-reported error, parse failure or network
 * failure.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.content.Intent;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LokasiTSActivity extends ActivityBase {
    private GoogleMap map;

    private LinearLayout mapLayout;
    private LinearLayout streetLayout;
    private LinearLayout errorLayout;

    private Toolbar toolbar;
    private Button btnReload;

    /**
     * Service line number from the launching intent. It appears in the subtitle and the marker
     * title, and it is sent as the request parameter. It stays null if the extra is absent.
     */
    String nosal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi_ts);

        Intent intent = getIntent();
        nosal = intent.getStringExtra("nosal");


        toolbar = (Toolbar) findViewById(R.id.toolbarDetail);
        toolbar.setTitle("Lokasi TS");
        toolbar.setSubtitle("Nomor Saluran :"+nosal);

        mapLayout = (LinearLayout) findViewById(R.id.MapLayout);
        errorLayout = (LinearLayout) findViewById(R.id.layoutError);
        btnReload = (Button) findViewById(R.id.btnReload);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initMap();

        // Reload re-runs initMap rather than only the request, so the map settings are applied
        // again before a new lookup.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMap();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so the event counts as handled even when it is not the home
        // button.
        return true;
    }

    public void initMap(){
        // Looks up the map fragment from the layout and takes its map directly; this same map
        // object receives the marker and camera move in the response callback.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.lokasi_spk)).getMap();
        map.setMyLocationEnabled(true);
        map.setTrafficEnabled(true);
        map.setBuildingsEnabled(true);

        loadRealisasiTS(nosal);
    }

    private void loadRealisasiTS(final String nosal){
        initpDialog("Mencari Lokasi Realisasi ...");
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,Constants.METHOD_GET_LOKASI_TS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            hidepDialog();
                            // Both coordinates are read before the error flag is checked, so a
                            // reply lacking them lands in the catch block and shows the error
                            // layout.
                            Boolean error = response.getBoolean("error");
                            String latitude = response.getString("latitude");
                            String longitude = response.getString("longitude");
                            if(!error){
                                errorLayout.setVisibility(View.GONE);
                                mapLayout.setVisibility(View.VISIBLE);

                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                                        .title("Nomor Saluran :"+nosal)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.home)));
                                // Zoom level 15 centres on the same coordinates as the marker,
                                // parsed again from the same two strings.
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 15));
                            }
                            else{
                                errorLayout.setVisibility(View.VISIBLE);
                                mapLayout.setVisibility(View.GONE);

                            }
                        }catch (JSONException | NumberFormatException e){
                            // Coordinates that are not numeric strings throw NumberFormatException
                            // and are handled the same way as malformed JSON.
                            hidepDialog();
                            errorLayout.setVisibility(View.VISIBLE);
                            mapLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures get the same error layout as a server-reported
                        // error, and the reload button is the only way to retry.
                        hidepDialog();
                        errorLayout.setVisibility(View.VISIBLE);
                        mapLayout.setVisibility(View.GONE);
                    }
                }){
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
