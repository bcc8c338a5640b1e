/*
 * Robolectric tests for the SPK list screen, run against the stub server that StubServerTest
 * provides. Each test seeds the local database through openList, which downloads officer
 * 19800101's SPKs and marks a given number of them realised with a fixed location and note, and
 * only then builds the activity. The helpers menu and list fire options-menu selections and read
 * the list view. The field controller holds the built activity so a test can destroy the screen
 * while an upload is still running. The tests check the open and realised views, search, menu
 * counts, scheduled jobs, map markers, and uploads started by a long press.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Window;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DaftarSPKActivityTest extends StubServerTest {
    /**
     * Builds a new DatabaseHelper on the application context on each call, so every read sees what
     * the screen or an upload has written since the last one.
     */
    private DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by openList and used only by the last test, which pauses, stops and destroys the screen
     * while an upload is in flight.
     */
    private ActivityController<DaftarSPKActivity> controller;

    /** Signs in 19800101, downloads the SPKs and realises the first ones. */
    private DaftarSPKActivity openList(int realise) throws Exception {
        Intent list = download("19800101");
        // Each pass takes the first row of getSPK(0) and saves it as realised. The tests rely on a
        // realised SPK leaving getSPK(0), so openList(2) realises two different SPKs rather than
        // the same one twice.
        for (int i = 0; i < realise; i++) {
            SPK realised = db().getSPK(0).get(0);
            realised.setRealisasi_latitude(-7.97);
            realised.setRealisasi_longitude(112.62);
            realised.setKet_realisasi("dibuka");
            db().simpanRealisasiSPK(realised);
        }
        // setup() takes the activity through create, start and resume with the download's intent,
        // so the realised rows written above are already in the database when the screen first
        // loads.
        controller = Robolectric.buildActivity(DaftarSPKActivity.class, list).setup();
        return controller.get();
    }

    private static void menu(DaftarSPKActivity activity, int id) {
        // Sends a RoboMenuItem that carries only the id through onMenuItemSelected, as a tap on
        // that options item would. The item does not need to be in an inflated menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    private ListView list(DaftarSPKActivity activity) {
        return (ListView) activity.findViewById(R.id.listSPK);
    }

    @Test
    public void mainDownloadsTheOfficersSpksAndOpensTheList() throws Exception {
        // Blanking lat_pel on the second order checks that an empty latitude from the server is
        // stored as 0, as asserted for BS\002\2026 below.
        server.table("order").get(1).put("lat_pel", "");
        Intent next = download("19800101");
        assertEquals(DaftarSPKActivity.class.getName(), next.getComponent().getClassName());
        // Both the toast and getSPK(0) count the two SPKs downloaded for 19800101, since none of
        // them is realised yet.
        assertEquals("SPK BARU TERDOWNLOAD : 2", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().getSPK(0).size());
        // The backslashes are doubled only for the Java literal, so the number looked up is
        // BS\001\2026.
        assertEquals("Hadi", db().getSPKByNomor("BS\\001\\2026").get(0).getPetugas_ts());
        assertEquals(0, db().getSPKByNomor("BS\\002\\2026").get(0).getLatitude(), 0);
    }

    @Test
    public void listSwitchesSearchesAndOpensRealisation() throws Exception {
        DaftarSPKActivity activity = openList(1);
        // One of the two SPKs is realised, so the default open list shows only the other one.
        assertEquals(1, list(activity).getAdapter().getCount());
        // Switching to the realised view shows the single SPK that openList realised.
        menu(activity, R.id.jml_realisasi);
        assertEquals("BS\\001\\2026", ((SPK) list(activity).getAdapter().getItem(0)).getNomor());
        // Back on the open list, the search field filters it: "kawi" matches its one row and
        // "semeru" matches nothing.
        menu(activity, R.id.jml_spk);
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("kawi");
        assertEquals(1, list(activity).getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("semeru");
        assertEquals(0, list(activity).getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("");
        // The search has been cleared, so position 0 is BS\002\2026 again, and that number is
        // passed to RealisasiActivity as the nomor extra.
        list(activity).performItemClick(null, 0, 0);
        Intent realisasi = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealisasiActivity.class.getName(), realisasi.getComponent().getClassName());
        assertEquals("BS\\002\\2026", realisasi.getStringExtra("nomor"));
    }

    @Test
    public void menuCountsAndOpensTheOtherScreens() throws Exception {
        DaftarSPKActivity activity = openList(1);
        // Runs pending main-looper work so the toolbar menu already carries its counts when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbarDaftarSPK)).getMenu();
        // With one SPK open and one realised, both titles read 1.
        assertEquals("SPK : 1", options.findItem(R.id.jml_spk).getTitle().toString());
        assertEquals("Realisasi : 1", options.findItem(R.id.jml_realisasi).getTitle().toString());
        // The arrays are paired by index: tapping each menu id must start the activity class at
        // the same position in screens.
        int[] items = {R.id.action_order, R.id.action_tagihan, R.id.action_info_bs};
        Class<?>[] screens = {DaftarOrderActivity.class, TagihanActivity.class, InfoBSActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void startSchedulesUploadAndNotificationJobs() throws Exception {
        // Opening the screen is enough: setup is expected to leave exactly two pending jobs in the
        // system JobScheduler.
        openList(0);
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(2, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void mapShowsOneMarkerAnSpkAndOpensItsRealisation() throws Exception {
        // Removing the phone number of the second order makes its info window show the officer's
        // name followed by a slash with nothing after it.
        server.table("order").get(1).put("telp_petugas_ts", "");
        DaftarSPKActivity activity = openList(1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpagerDaftarSPK);
        // Page 1 holds the map. The map fragment is nested in a page's child fragment manager, so
        // every page is searched for R.id.peta_spk.
        pager.setCurrentItem(1);
        SupportMapFragment mapFragment = null;
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page != null && page.getChildFragmentManager().findFragmentById(R.id.peta_spk) != null) {
                mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.peta_spk);
            }
        }
        GoogleMap map = mapFragment.getMap();
        List<Marker> markers = map.getMarkers();
        // In the open view only the one unrealised SPK has a marker, and it uses the home icon.
        assertEquals(1, markers.size());
        assertEquals(R.drawable.home, markers.get(0).getOptions().getIcon().getResourceId());
        View noPhone = map.getInfoWindowAdapter().getInfoContents(markers.get(0));
        assertEquals("Hadi/", ((TextView) noPhone.findViewById(R.id.info_petugas_tutup)).getText().toString());
        // Going to page 0, switching to the realised view and returning to page 1 redraws the map
        // with the realised SPK, whose marker uses job_done.
        pager.setCurrentItem(0);
        menu(activity, R.id.jml_realisasi);
        pager.setCurrentItem(1);
        Marker done = map.getMarkers().get(0);
        assertEquals(R.drawable.job_done, done.getOptions().getIcon().getResourceId());
        View info = map.getInfoWindowAdapter().getInfoContents(done);
        // The info window pairs nosal with the customer name, and the officer's name with the
        // phone, each joined by a slash.
        assertEquals("1001/Ahmad Fauzi", ((TextView) info.findViewById(R.id.info_nosal)).getText().toString());
        assertEquals("Hadi/082222222", ((TextView) info.findViewById(R.id.info_petugas_tutup)).getText().toString());
        // Tapping the info window starts the realisation screen for the marker's own SPK.
        map.getOnInfoWindowClickListener().onInfoWindowClick(done);
        assertEquals("BS\\001\\2026", shadowOf(activity).getNextStartedActivity().getStringExtra("nomor"));
    }

    @Test
    public void longPressUploadsARealisedSpk() throws Exception {
        // In the realised view, a long press opens a dialog whose first item uploads that SPK.
        DaftarSPKActivity activity = openList(1);
        menu(activity, R.id.jml_realisasi);
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The toast names the saved SPK and a photo count of 0, since no photos exist. The server
        // received the "dibuka" note under keterangan, and the SPK has left getSPK(1).
        waitForToast("Realisasi BS\\001\\2026 tersimpan dengan 0 foto");
        assertEquals("dibuka", server.uploads.get("BS\\001\\2026").get("keterangan"));
        assertTrue(db().getSPK(1).isEmpty());
    }

    /**
     * Long-presses a row and picks the dialog's first item to upload it. The row number serves as
     * both position and id.
     */
    private static void upload(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void uploadThatFailsOrOutlivesTheScreenLeavesTheListWorking() throws Exception {
        // Two SPKs are realised so that one row can still be clicked after the upload of the other
        // has failed.
        DaftarSPKActivity activity = openList(2);
        menu(activity, R.id.jml_realisasi);
        ListView list = list(activity);
        // With the server stopped the upload fails with the error toast. Clicking row 1 afterwards
        // must still open that row's realisation, so the list keeps working after a failure.
        server.stop();
        upload(list, 0);
        waitForToast("Terjadi error , silahkan ulangi kembali...");
        list.performItemClick(null, 1, 1);
        assertEquals(((SPK) list.getAdapter().getItem(1)).getNomor(), shadowOf(activity).getNextStartedActivity().getStringExtra("nomor"));
        // With the server back, the second upload is left running while the screen is destroyed.
        // It still completes, leaving one realised SPK in the database.
        startServer();
        upload(list, 0);
        controller.pause().stop().destroy();
        waitFor(() -> db().getSPK(1).size() == 1);
    }
}
