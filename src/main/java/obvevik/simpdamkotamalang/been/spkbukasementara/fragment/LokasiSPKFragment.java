/*
 * Shows one SPK record on a Google map and in Street View, inside a RealisasiActivity host.
 * onCreateView looks up the records that match the activity's subtitle and uses only the first
 * one. It places a single marker at that record's coordinates and centres the camera there at zoom
 * 15. The marker title holds the record's display fields joined by '#', and the info window
 * adapter splits that string back into its text views. A floating button swaps which of the map
 * and street layouts is visible, and moves the panorama to the same coordinates each time Street
 * View is shown.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.List;

public class LokasiSPKFragment extends Fragment {

    /**
     * Panorama from the child Street View fragment; it is positioned only when the toggle switches
     * to Street View, not during setup.
     */
    private StreetViewPanorama street;
    private DatabaseHelper db;
    /**
     * Records returned by getSPKByNomor; every use reads only index 0, so the lookup must return
     * at least one record.
     */
    private List<SPK> spk;
    private FloatingActionButton toggleButton;
    private SupportStreetViewPanoramaFragment fragment;
    /**
     * Root view kept across onCreateView calls so that an earlier instance can be detached from
     * its old parent.
     */
    private View view;
    private GoogleMap map;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier call may still be attached to a parent; it is removed from that
        // parent before a fresh layout is inflated below.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // Any exception in the setup is caught and ignored. Because view is assigned first, the
        // inflated layout is still returned, only without marker, listeners or toggle behaviour.
        // For example, an empty spk list makes spk.get(0) throw and leaves the map unconfigured.
        try {

            view = inflater.inflate(R.layout.fragment_lokasi_spk, container, false);
            db = new DatabaseHelper(getContext());
            // The host activity must be a RealisasiActivity, since its subtitle is the lookup key
            // for the record.
            spk=db.getSPKByNomor(((RealisasiActivity)getActivity()).getSubTitle());
            // Both the map and the panorama come from child fragments declared in
            // fragment_lokasi_spk, so they can only be found after the inflate above.
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.lokasi_spk))
                    .getMap();
            street = ((SupportStreetViewPanoramaFragment)
                    getChildFragmentManager().findFragmentById(R.id.streetviewpanorama))
                    .getStreetViewPanorama();
            final LinearLayout mapLayout=(LinearLayout)view.findViewById(R.id.MapLayout);
            final LinearLayout streetLayout=(LinearLayout)view.findViewById(R.id.streetLayout);
            toggleButton=(FloatingActionButton)view.findViewById(R.id.toggle_map);
            // Marker title packs the info window fields, separated by '#'
            String data=spk.get(0).getNomor()+"#"+spk.get(0).getNosal()+"/"+spk.get(0).getNama()+
                    "#"+spk.get(0).getAlamat()+" RT "+spk.get(0).getRt()+" RW "+spk.get(0).getRw()+
                    "#"+spk.get(0).getDesa()+"#"+spk.get(0).getRealisasi_tutup()+"#"+spk.get(0).
                    getTelp()+"#"+spk.get(0).getPetugas_ts()+"#"+spk.get(0).getTelp_petugas_ts();
            // The '#'-joined title is the only data the info window adapter receives about this
            // record.
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(spk.get(0).getLatitude(), spk.get(0).getLongitude()))
                    .title(data)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home)));
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(spk.get(0).getLatitude(), spk.get(0).getLongitude()), 15));
            map.setMyLocationEnabled(true);
            map.setTrafficEnabled(true);
            map.setBuildingsEnabled(true);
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
                    // The -1 limit keeps trailing empty fields, so a title ending in an empty
                    // value, such as "A#B#C#D#E#F#G#", still yields eight elements and data[7]
                    // exists. A '#' inside any field would shift every later index.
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
                    // already combines two fields with '/'.
                    petugas_ts.setText(data[6].trim()+"/"+data[7].trim());

                    return infoContent;
                }
            });
            toggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Switch between the map view and the street view
                    if (mapLayout.getVisibility()== View.GONE) {
                        mapLayout.setVisibility(View.VISIBLE);
                        streetLayout.setVisibility(View.GONE);
                        toggleButton.setIcon(R.drawable.ic_directions2);
                        Toast.makeText(getActivity(), "Mode Google Map", Toast.LENGTH_SHORT).show();
                    } else {
                        street.setPosition(new LatLng(spk.get(0).getLatitude(), spk.get(0).getLongitude()));
                        mapLayout.setVisibility(View.GONE);
                        streetLayout.setVisibility(View.VISIBLE);
                        toggleButton.setIcon(R.drawable.ic_layers2);
                        Toast.makeText(getActivity(), "Mode Street View", Toast.LENGTH_SHORT).show();
                        // A listener is registered on each switch to Street View and replaces the
                        // previous one. A null location or null links means there is no panorama
                        // at that position, so the user gets a toast instead of silently seeing an
                        // empty view.
                        street.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                            @Override
                            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation l) {
                                if (l == null || l.links == null)
                                    Toast.makeText(getActivity(), "Lokasi ini tidak memiliki tampilan Google Street View", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
        }
        catch (Exception e){
        }
        return view;
    }
}
