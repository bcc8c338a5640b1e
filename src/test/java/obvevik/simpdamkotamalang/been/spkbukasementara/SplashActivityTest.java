/*
 * Checks SplashActivity under Robolectric. From launch it should open LoginActivity exactly once,
 * and it should not do so while paused. With GPS or the data connection off, it should show a
 * yes/no dialog whose Yes finishes the splash and starts a new one. The tests advance the paused
 * main looper's clock with idleFor, then read the started intent or the latest dialog from
 * Robolectric's shadows.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherReachesLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advancing the looper clock by four seconds runs every delayed post due within that time,
        // which includes the step that opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second read that returns null shows LoginActivity was started only once, not once per
        // check.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pausedCheckWaitsForTheScreenToResume() {
        // setup() has already created, started and resumed the activity, so pause() leaves it
        // paused before any delayed step is due.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing may be started while paused, even after the time has passed.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Shared by the failure cases. The dialog text must match exactly, and Yes must finish this
     * splash and start a fresh SplashActivity, so the whole check runs again.
     */
    private void checkFails(String message) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString());
        dialog.findViewById(R.id.setuju_keluar).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutConnectionOrGpsYesRestartsTheCheck() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off while the network stays at Robolectric's default, so only the GPS
        // message is expected.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        checkFails("GPS tidak tersedia,Yes untuk Refresh ?");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared while GPS is still off, and the connection message is
        // expected, so with both off the connection is reported first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        checkFails("Koneksi data tidak tersedia,Yes untuk Refresh ?");
    }
}
