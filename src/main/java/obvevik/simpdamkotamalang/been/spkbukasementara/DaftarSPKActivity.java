/*
 * Hosts the SPK screen: a ViewPager with a list tab and a map tab, a menu with SPK and realisation
 * counts, and links to orders, bills and info. onCreate builds the pager and tabs, then schedules
 * two periodic background tasks. The fragments read and write the static isDownload flag through
 * getIsDownload and setIsDownload. onResume invalidates the menu, so onPrepareOptionsMenu recounts
 * from DatabaseHelper each time the screen returns.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.DaftarSPKFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.fragment.PetaSPKFragment;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.AsyncNotif;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.AsyncUtil;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.myJobService;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.notifJobService;

/**
 * The SPK list and map. The fragments create their own instance only to reach the shared list
 * choice, so nothing here may need a Context before onCreate.
 */
public class DaftarSPKActivity extends ActivityBase implements Constants {
    // true shows the SPKs not realised yet (jml_spk), false the realised ones (jml_realisasi)
    private static boolean isDownload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_spk);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDaftarSPK);
        toolbar.setTitle("Daftar SPK");
        setSupportActionBar(toolbar);

        // The pager hands out these same two instances; their order makes tab 0 the list and tab 1
        // the map, matching the icons set below.
        final Fragment[] fragments = {new DaftarSPKFragment(), new PetaSPKFragment()};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpagerDaftarSPK);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsDaftarSPK);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager, so the icons are set afterwards; getTabAt(1)
        // relies on the pager having two pages.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_daftar_spk);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_map);

        // Runs on every onCreate, so a recreated activity schedules again; reusing the same ids
        // replaces the earlier job or alarm instead of adding another.
        scheduleUpload();
    }

    /**
     * Uploads realised SPKs and polls for new orders every TIMER_UPLOAD ms: with JobScheduler
     * from API 21, with repeating alarms below it.
     */
    private void scheduleUpload() {
        // jobs[i] and receivers[i] are paired by index, and the index is also the job id and the
        // PendingIntent request code, so the two tasks never overwrite each other.
        Class<?>[] jobs = {myJobService.class, notifJobService.class};
        Class<?>[] receivers = {AsyncUtil.class, AsyncNotif.class};
        for (int i = 0; i < jobs.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                // Any network type is required, so the job waits while the device is offline;
                // setPeriodic repeats it every TIMER_UPLOAD ms.
                scheduler.schedule(new JobInfo.Builder(i, new ComponentName(this, jobs[i]))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(TIMER_UPLOAD).build());
            } else {
                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The first trigger is the current time, so the receiver fires at once and then
                // every TIMER_UPLOAD ms, waking the device; unlike the job, no network condition
                // applies.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TIMER_UPLOAD,
                        PendingIntent.getBroadcast(this, i, new Intent(this, receivers[i]), 0));
            }
        }
    }

    /**
     * Instance methods over a static field, so every DaftarSPKActivity object sees the same value.
     */
    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean download) {
        isDownload = download;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the counts are rebuilt after returning from
        // another screen.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daftar_spk, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The database is queried on every menu preparation; with three rows from getSPK(0) and
        // one from getSPK(1), the titles read SPK : 3 and Realisasi : 1.
        DatabaseHelper db = new DatabaseHelper(this);
        menu.findItem(R.id.jml_spk).setTitle("SPK : " + db.getSPK(0).size());
        menu.findItem(R.id.jml_realisasi).setTitle("Realisasi : " + db.getSPK(1).size());
        return true;
    }

    /**
     * jml_spk and jml_realisasi are left to the fragments, which swap their lists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_order:
                startActivity(new Intent(this, DaftarOrderActivity.class));
                return true;
            case R.id.action_tagihan:
                startActivity(new Intent(this, TagihanActivity.class));
                return true;
            case R.id.action_info_bs:
                startActivity(new Intent(this, InfoBSActivity.class));
                return true;
            default:
                // Returning the base class's result lets fragment menu handlers see the items not
                // handled here.
                return super.onOptionsItemSelected(item);
        }
    }
}
