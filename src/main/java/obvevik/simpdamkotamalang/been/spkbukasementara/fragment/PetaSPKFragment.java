/*
 * Plots a list of SPK records as markers on one Google map and lets the user switch which list is
 * shown. onCreateView loads the getSPK(0) list, draws it through loadMap, then fixes the camera at
 * a set coordinate with zoom 12. The options menu items reload the list with getSPK(0) or
 * getSPK(1) and record the choice through setIsDownload. setUserVisibleHint reads getIsDownload to
 * pick a list when the page becomes visible. Each marker title packs the record's fields with '#',
 * which the info window adapter unpacks for display and the click listener uses to open
 * RealisasiActivity for that record.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.DaftarSPKActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class PetaSPKFragment extends Fragment {
    private GoogleMap map;
    /**
     * Created in onCreateView and null until then, so any path that queries it before the view
     * exists throws.
     */
    DatabaseHelper db;
    /**
     * The list currently drawn; each menu choice or visibility change replaces it whole before
     * loadMap runs.
     */
    List<SPK> spk;
    private View view;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DaftarSPKActivity mActivity=new DaftarSPKActivity();
        // Only becoming visible triggers a reload. Any exception is caught and dropped and the map
        // is left as it was, including the case where this runs before onCreateView while db is
        // still null.
        try {
            if (isVisibleToUser) {
                // A true flag selects getSPK(0) and false selects getSPK(1), the same pairing
                // onOptionsItemSelected uses when it sets the flag.
                if (mActivity.getIsDownload()) {
                    spk = db.getSPK(0);
                } else {
                    spk = db.getSPK(1);
                }
                loadMap();
            }
        }
        catch (Exception e){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier call may still be attached to a parent; it is removed from that
        // parent before a fresh layout is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_peta_spk, container, false);
            db = new DatabaseHelper(getContext());
            setHasOptionsMenu(true);
            // The first list drawn is always the getSPK(0) one, which matches the jml_spk menu
            // choice.
            final int index = 0;
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.peta_spk))
                    .getMap();
            spk = db.getSPK(index);
            // Marker drawing is wrapped on its own so that a failure there still lets the camera,
            // info window and click setup below run.
            try {
                loadMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The camera is set once, after the markers, and not per record, so later reloads
            // through loadMap keep whatever view the user has.
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(-7.9826037, 112.6286752), 12));
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    /* Return null to keep the default info window frame;
                     * only its contents are customized in getInfoContents. */
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View infoContent = LayoutInflater.from(getActivity()).inflate(R.layout.info_window, null);
                    // The -1 limit keeps trailing empty fields, so data[7] exists even when the
                    // last packed value is empty.
                    String[] data = marker.getTitle().split("#", -1);
                    TextView nomor = (TextView) infoContent.findViewById(R.id.info_nomor);
                    TextView nosal = (TextView) infoContent.findViewById(R.id.info_nosal);
                    TextView alamat = (TextView) infoContent.findViewById(R.id.info_alamat);
                    TextView desa = (TextView) infoContent.findViewById(R.id.info_desa);
                    TextView tgl_tagihan = (TextView) infoContent.findViewById(R.id.info_tutup);
                    TextView telp = (TextView) infoContent.findViewById(R.id.info_telp);
                    TextView petugas_ts = (TextView) infoContent.findViewById(R.id.info_petugas_tutup);


                    nomor.setText(data[0].trim());
                    nosal.setText(data[1].trim());
                    alamat.setText(data[2].trim());

                    desa.setText(data[3].trim());

                    tgl_tagihan.setText(data[4].trim());

                    telp.setText(data[5].trim());

                    // Indices 6 and 7 are rejoined with '/' into one line, the same way index 1
                    // already combines two fields.
                    petugas_ts.setText(data[6].trim()+"/"+data[7].trim());

                    return infoContent;
                }
            });

            // Only the first '#' field is needed here, so a plain split is enough; that value goes
            // to RealisasiActivity as the "nomor" extra.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker arg0) {
                    Intent intent = new Intent(getActivity(), RealisasiActivity.class);
                    String[] data = arg0.getTitle().split("#");
                    intent.putExtra("nomor", data[0]);
                    startActivity(intent);
                }
            });
        }
        catch (Exception e){
        }
        return view;
    }

    private void loadMap() throws Exception {
        // Clearing first means that switching lists replaces the markers instead of stacking both
        // sets.
        map.clear();
        for (int i = 0; i < spk.size(); i++) {
            // Marker title packs the info window fields, separated by '#'
            String data = spk.get(i).getNomor() + "#" + spk.get(i).getNosal() + "/" + spk.get(i).getNama() +
                    "#" + spk.get(i).getAlamat() + " RT " + spk.get(i).getRt() + " RW " + spk.get(i).getRw()
                    + "#" + spk.get(i).getDesa()+ "#" + spk.get(i).getRealisasi_tutup()
                    + "#" + spk.get(i).getTelp() + "#" + spk.get(i).getPetugas_ts() + "#"
                    + spk.get(i).getTelp_petugas_ts() ;
            // A non-null tgl_realisasi selects the job_done icon; records without it get the home
            // icon.
            if(spk.get(i).getTgl_realisasi()!=null){
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(spk.get(i).getLatitude(), spk.get(i).getLongitude()))
                            .title(data)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.job_done)));
            }
            else {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(spk.get(i).getLatitude(), spk.get(i).getLongitude()))
                        .title(data)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.home)));
            }
            // These settings run once per record, so with an empty list loadMap only clears the
            // map and does not apply them.
            map.setTrafficEnabled(true);
            map.setMyLocationEnabled(true);
            map.setBuildingsEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        DaftarSPKActivity mActivity=new DaftarSPKActivity();
        // Both items replace the list, store the matching flag for setUserVisibleHint, redraw, and
        // return true to consume the click. Any other id falls through to the default handling.
        switch (item.getItemId()) {
            case R.id.jml_spk:
                spk=db.getSPK(0);
                mActivity.setIsDownload(true);
                try {
                    loadMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.jml_realisasi:
                spk=db.getSPK(1);
                mActivity.setIsDownload(false);
                try {
                    loadMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
