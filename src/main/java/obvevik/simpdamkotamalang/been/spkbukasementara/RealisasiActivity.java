/*
 * Tabbed screen for recording the realisation of one SPK, whose number arrives in the "nomor"
 * extra and is kept as the toolbar subtitle. Four fragments for location, form, photos and bon
 * list sit in a view pager whose tabs carry only icons. On every start and resume, initLocation
 * reloads the SPK by that subtitle. It then either starts live location updates or seeds
 * LocationService with the coordinates already stored. onPrepareOptionsMenu colours the accuracy
 * icon and copies the latest position into the latitude, longitude and accuracy text views.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.DaftarBonFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.FormRealisasiFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.FotoFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.LokasiSPKFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Lokasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.LocationService;

import java.util.ArrayList;
import java.util.List;

public class RealisasiActivity extends ActivityBase{
    Lokasi lokasi;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;

    private DatabaseHelper db;
    private ProgressDialog progDialog;
    private List<SPK> spkList;

    private TextView latitude;
    private TextView longitude;
    private TextView accuracy;

    MenuItem mylocation;

    LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realisasi);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        toolbar  = (Toolbar) findViewById(R.id.toolbarRealisasi);

        toolbar.setTitle("Realisasi SPK");
        // The subtitle doubles as the SPK lookup key in initLocation and is returned by
        // getSubTitle, so it must hold the exact stored nomor.
        toolbar.setSubtitle(bundle.getString("nomor"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager)findViewById(R.id.viewpagerRealisasi);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabsRealisasi);
        tabLayout.setupWithViewPager(viewPager);

        // Must run after setupWithViewPager, because the tabs it decorates are created from the
        // adapter's four pages.
        setupTabIcon();


        // Only prepares the dialog message; nothing in this class shows it.
        initpDialog("Mencari Lokasi Realisasi");
    }

    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new LokasiSPKFragment(),"");
        adapter.addFragment(new FormRealisasiFragment(),"");
        adapter.addFragment(new FotoFragment(),"");
        adapter.addFragment(new DaftarBonFragment(),"");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled in the same order, so a page index
     * selects matching entries from both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager){
            super(manager);
        }

        @Override
        public Fragment getItem(int position){
            return mFragmentList.get(position);
        }

        @Override
        public int getCount(){
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title){
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);

        }
        @Override
        public CharSequence getPageTitle(int position){
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Indices 0 to 3 assume the four pages added in setupViewPager; with fewer pages getTabAt
     * would return null.
     */
    private void setupTabIcon(){
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_map);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_daftar_spk);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_crop);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_bon);
    }

    public String getSubTitle(){
        return toolbar.getSubtitle().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_realisasi, menu);
        return true;
    }

    public void initLocation(){

        db = new DatabaseHelper(this);
        // Relies on at least one SPK matching the subtitle; only the first match is used below.
        spkList = db.getSPKByNomor(toolbar.getSubtitle().toString());

        locationService = new LocationService(this);

        // A stored longitude of exactly 0.0 is taken to mean there is no realisation position yet,
        // so live updates start. Any other value is copied into LocationService together with its
        // latitude and accuracy.
        if(Double.compare(spkList.get(0).getRealisasi_longitude(),0.0) == 0){
            locationService.initLocationService(this);
        }else{
            LocationService.setLatitude(spkList.get(0).getRealisasi_latitude());
            LocationService.setLongitude(spkList.get(0).getRealisasi_longitude());
            LocationService.setAccuracy(spkList.get(0).getAccuracy());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemaccuracy = menu.findItem(R.id.accuracy);

        // Accuracy ranges: above 100 or not positive is red, above 50 up to 100 is yellow, and
        // above 0 up to 50 is green. For example, 75 gives yellow and 0 gives red.
        if(locationService.getAccuracy() > 100 || locationService.getAccuracy() <= 0 ){
            itemaccuracy.setIcon(R.drawable.red_location);
        }else if(locationService.getAccuracy() > 50 && locationService.getAccuracy() <= 100){
            itemaccuracy.setIcon(R.drawable.yellow_location);
        }else {
            itemaccuracy.setIcon(R.drawable.green_location);
        }

        try{
            // Asks for the menu to be prepared again, so the icon and the fields below keep being
            // refreshed from the location service.
            supportInvalidateOptionsMenu();

            // The text views come from whichever fragment layout is attached. If one is not found,
            // the resulting exception is swallowed and the menu still returns normally.
            latitude = (TextView) findViewById(R.id.etLatitude);
            longitude = (TextView) findViewById(R.id.etLongitude);
            accuracy = (TextView) findViewById(R.id.etAccuracy);
            latitude.setText(String.valueOf(locationService.getLatitude()));
            longitude.setText(String.valueOf(locationService.getLongitude()));
            accuracy.setText(String.valueOf(locationService.getAccuracy()));
        }catch (Exception e){}


        return true;
    }

    @Override
    public void invalidateOptionsMenu(){
        super.invalidateOptionsMenu();
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
            break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called from both onStart and onResume, so each return to the screen builds a fresh
        // database helper and location service before the menu reads them.
        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLocation();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }


}
