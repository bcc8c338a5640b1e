package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import bsapi.BsApiServer;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the bs_api stand-in, fresh from its data file, where the build points Constants.API_DOMAIN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected BsApiServer server;

    @Before
    public void startServer() throws Exception {
        int port = Integer.parseInt(Constants.API_DOMAIN.replaceAll(".*:(\\d+)/.*", "$1"));
        server = new BsApiServer(port, new File("stubs/server/bs_api.data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Downloads the officer's SPKs as MainActivity does after a sign-in; returns the intent it goes on with. */
    protected Intent download(String nip) throws Exception {
        App.getInstance().setUsername(nip);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return started(main);
    }

    /** The next activity that the given one starts, once it has started one. */
    protected static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Clicks Yes (or No) on the yes/no dialog shown last. */
    protected static void answer(boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(yes ? R.id.setuju_keluar : R.id.tdk_setuju_keluar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Runs the main looper, where Volley answers, until the condition holds. The clock moves on a
     * little each round, so that frames run and a dialog's pending layout does not hold the queue.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
