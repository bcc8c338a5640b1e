/*
 * Robolectric tests for the realisation screen of one downloaded SPK, BS\002\2026. The @Before
 * method grants fine location, downloads as 19800101, resets LocationService's latitude and
 * accuracy to 0, pauses frame callbacks and builds the screen. page selects a pager tab and
 * returns the view of the fragment whose user-visible hint is set, and child finds a fragment
 * nested inside a page by id. foto and writeFoto put small JPEGs where the screen looks for its
 * photos, and gpsFix delivers a GPS location through the shadow LocationManager. The tests cover
 * the map tab, the accuracy icon, the checks before a save, calling the officer, photos, bons and
 * the links from the form.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.LocationService;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class RealisasiActivityTest extends StubServerTest {
    /**
     * The SPK every test opens. Its photo names replace the backslashes with dashes, as foto
     * shows.
     */
    private static final String NOMOR = "BS\\002\\2026";
    private ActivityController<RealisasiActivity> controller;
    private RealisasiActivity activity;

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the screen is built, so the screen starts with the
        // permission already in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        download("19800101");
        // LocationService keeps its values statically, so zeroing them stops a fix from an earlier
        // test from carrying over. The first save then finds no GPS lock.
        LocationService.setLatitude(0);
        LocationService.setAccuracy(0);
        // the screen invalidates its menu on every frame to show the latest fix: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // With a 15 ms frame, the 50 ms idle below runs only about three frames, enough to settle
        // the menu without endless invalidation.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        controller = Robolectric.buildActivity(RealisasiActivity.class, new Intent().putExtra("nomor", NOMOR)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View page(int position) {
        ((ViewPager) activity.findViewById(R.id.viewpagerRealisasi)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint()) return fragment.getView();
        }
        return null;
    }

    /**
     * Opens the page first so its child fragments exist. The cast to T is unchecked, and the
     * method returns null when no page holds the id.
     */
    private <T extends Fragment> T child(int page, int id) {
        page(page);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getChildFragmentManager().findFragmentById(id) != null) {
                return (T) fragment.getChildFragmentManager().findFragmentById(id);
            }
        }
        return null;
    }

    private static File foto(String dokumen) {
        // Photos go under Pictures/buka_sementara, named from the number and the document, for
        // example BS-002-2026_meter.jpg.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "buka_sementara");
        return new File(folder, "BS-002-2026_" + dokumen + ".jpg");
    }

    private static void writeFoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 bitmap compressed as JPEG at quality 90 gives a small image file that can be
            // decoded.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Sends one GPS fix at -7.9751, 112.6251 with the given accuracy in metres. Its time is taken
     * after the first idle so the fix is current when it arrives, and the last idle lets the
     * screen handle it.
     */
    private void gpsFix(float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-7.9751);
        fix.setLongitude(112.6251);
        fix.setAccuracy(accuracy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the 1 s between GPS updates
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void locationTabShowsTheSpkAndTogglesStreetView() {
        GoogleMap map = ((SupportMapFragment) child(0, R.id.lokasi_spk)).getMap();
        // The marker sits at the SPK's latitude -7.975. Its title packs the number, nosal/name,
        // street and area, separated by #, with the officer's phone in the final field.
        assertEquals(-7.975, map.getMarkers().get(0).getOptions().getPosition().latitude, 1e-9);
        String title = map.getMarkers().get(0).getTitle();
        assertTrue(title.startsWith(NOMOR + "#1002/Dewi Lestari#Jl. Kawi 5 RT 03 RW 04#Bareng"));
        // a closing officer without a phone number
        Marker noPhone = new Marker(new MarkerOptions().title(title.substring(0, title.lastIndexOf('#') + 1)));
        View info = map.getInfoWindowAdapter().getInfoContents(noPhone);
        assertEquals("Hadi/", ((TextView) info.findViewById(R.id.info_petugas_tutup)).getText().toString());
        View toggle = activity.findViewById(R.id.toggle_map);
        // Each click switches between the map layout and street view. Street view is placed at the
        // SPK's longitude 112.625.
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streetLayout).getVisibility());
        StreetViewPanorama street = ((SupportStreetViewPanoramaFragment) child(0, R.id.streetviewpanorama)).getStreetViewPanorama();
        assertEquals(112.625, street.getPosition().longitude, 1e-9);
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MapLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.streetLayout).getVisibility());
    }

    @Test
    public void accuracyIconTurnsRedYellowGreen() {
        // Accuracies and icons are paired by index. 0 counts as no fix and shows red; values up to
        // 50 show green, 51 to 100 yellow, and above 100 red.
        double[] accuracies = {0, 30, 50, 51, 100, 101};
        int[] icons = {R.drawable.red_location, R.drawable.green_location, R.drawable.green_location,
                R.drawable.yellow_location, R.drawable.yellow_location, R.drawable.red_location};
        for (int i = 0; i < accuracies.length; i++) {
            // A new menu holding only the accuracy item is built each round, so
            // onPrepareOptionsMenu sets just that icon from the current LocationService accuracy.
            RoboMenu menu = new RoboMenu(activity);
            menu.add(0, R.id.accuracy, 0, "");
            LocationService.setAccuracy(accuracies[i]);
            activity.onPrepareOptionsMenu(menu);
            Drawable icon = menu.findItem(R.id.accuracy).getIcon();
            assertEquals("accuracy " + accuracies[i], icons[i], shadowOf(icon).getCreatedFromResId());
        }
    }

    private void save() {
        // Clicks save and confirms the dialog. In the test below, each failed check leaves its own
        // toast until every check passes.
        activity.findViewById(R.id.btn_realisasi).performClick();
        answer(true);
    }

    @Test
    public void formFillsFromTheDbAndSavesOnlyWhenEveryCheckPasses() throws Exception {
        View form = page(1);
        // The address field joins the street and the area from the database.
        assertEquals("Jl. Kawi 5 RT 03 RW 04 Bareng", ((EditText) form.findViewById(R.id.etAlamat)).getText().toString());
        save();
        // The latitude is still 0, so the first save fails for lack of a GPS lock.
        assertEquals("Tidak dapat mengunci GPS,cek setting...", ShadowToast.getTextOfLatestToast());
        // An 80 m fix fills the latitude field but is refused as not accurate enough. The 20 m fix
        // after it passes.
        gpsFix(80);
        assertEquals("-7.9751", ((EditText) form.findViewById(R.id.etLatitude)).getText().toString());
        save();
        assertEquals("GPS belum akurat, tunggu indikator berwarna hijau..", ShadowToast.getTextOfLatestToast());
        gpsFix(20);
        // Only the meter photo exists at this point, so the save reports the house photo as
        // missing.
        writeFoto(foto("meter"));
        save();
        assertEquals("Foto rumah tidak ditemukan", ShadowToast.getTextOfLatestToast());
        writeFoto(foto("rumah"));
        save();
        assertEquals("Realisasi Buka harus dipilih", ShadowToast.getTextOfLatestToast());
        // Choosing a failed open fills the spinner with its reasons, "Pelanggan Menolak" first.
        // Switching back to a successful open and selecting item 1 gives the type "Buka dengan
        // Meter Baru", checked in the database below.
        form.findViewById(R.id.radioGagalBuka).performClick();
        Spinner jenis = (Spinner) form.findViewById(R.id.jenis_realisasi);
        assertEquals("Pelanggan Menolak", jenis.getItemAtPosition(0));
        form.findViewById(R.id.radioBerhasilBuka).performClick();
        jenis.setSelection(1);
        // Idling lets the spinner's selection reach its listener before the save.
        shadowOf(Looper.getMainLooper()).idle();
        save();
        assertEquals("Keterangan harus diisi", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etKeteranganRealisasi)).setText("meter baru");
        // With a note entered every check passes: the screen closes and the SPK appears in
        // getSPK(1).
        save();
        assertEquals("Realisasi berhasil disimpan...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals("Buka dengan Meter Baru", db.getSPKByNomor(NOMOR).get(0).getKet_jenis_realisasi());
        assertEquals(1, db.getSPK(1).size());
    }

    @Test
    public void callsTheClosingOfficerAfterYesOnlyWithPermission() {
        View form = page(1);
        // Tapping the phone field asks for confirmation. Without CALL_PHONE, nothing starts even
        // after yes; once the permission is granted, ACTION_CALL dials the closing officer's
        // number.
        form.findViewById(R.id.etTelpPetugasTutup).performClick();
        answer(true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        form.findViewById(R.id.etTelpPetugasTutup).performClick();
        answer(true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:082222222", call.getDataString());
    }

    /** The host's media provider, which Android asks to scan a camera's file:// output before it starts the camera. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true reports that creation succeeded, so the provider can be registered.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoTabTakesEachDocumentWithTheCamera() throws Exception {
        // Registers the provider under MediaStore.AUTHORITY before the camera is requested.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        View fotos = page(2);
        final GridView grid = (GridView) fotos.findViewById(R.id.gridFoto);
        // The grid holds two photo documents. Tapping the first sends ACTION_IMAGE_CAPTURE with
        // EXTRA_OUTPUT set to the meter photo's path.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(foto("meter").getAbsolutePath(), output.getPath());
        // The file is written where the camera would save it, then the OK result is delivered.
        writeFoto(foto("meter"));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Each poll advances the looper by 20 ms and checks that cell 0 shows a real image instead
        // of image_not_found, titled METER.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View cell = grid.getChildAt(0);
            Drawable shown = cell == null ? null : ((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable();
            return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.image_not_found
                    && ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString().equals("METER");
        });
    }

    @Test
    public void bonTabListsCreatesReturnsAndDeletesBons() throws Exception {
        View bons = page(3);
        final ListView list = (ListView) bons.findViewById(R.id.listBon);
        // Two bons arrive from the server. The first has been verified, so it cannot be deleted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        answer(true);
        assertEquals("Bon tidak dapat dihapus karena telah diverifikasi pada 2026-12-03", ShadowToast.getTextOfLatestToast());
        // The bpb button, once confirmed, starts a new bon numbered BS0003.
        bons.findViewById(R.id.bpb).performClick();
        answer(true);
        assertEquals("BS0003", started(activity).getStringExtra("nomor"));
        list.performItemClick(null, 1, 1);
        // Item 1 of the row's dialog, once confirmed, starts a return RB0004 tied to this SPK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(true);
        Intent retur = started(activity);
        assertEquals("RB0004", retur.getStringExtra("nomor"));
        assertEquals(NOMOR, retur.getStringExtra("spk"));
        // Deleting row 1 removes BB0002, after which the list reloads to three entries.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        answer(true);
        waitForToast("Bon BB0002 dihapus");
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void bonListAnsweredAfterTheScreenClosesIsLeftAlone() throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpagerRealisasi)).setCurrentItem(3);
        controller.pause().stop().destroy();
        final long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void closurePhotoAndLocationOpenFromTheForm() {
        View form = page(1);
        // The photo field opens FotoTSActivity for nosal 1002, and the location field opens
        // LokasiTSActivity.
        form.findViewById(R.id.etFotoRealisasi).performClick();
        Intent foto = shadowOf(activity).getNextStartedActivity();
        assertEquals(FotoTSActivity.class.getName(), foto.getComponent().getClassName());
        assertEquals("1002", foto.getStringExtra("nosal"));
        form.findViewById(R.id.etLokasiRealisasi).performClick();
        assertEquals(LokasiTSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
