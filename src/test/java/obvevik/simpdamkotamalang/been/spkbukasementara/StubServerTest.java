package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import bsapi.BsApiServer;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
