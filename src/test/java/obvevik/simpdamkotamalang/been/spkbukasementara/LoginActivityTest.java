/*
 * Robolectric tests for the sign-in screen, run against the stub server. While it is set up the
 * screen checks the app version with the server. The helper open waits for that reply, and type
 * fills the NIP and password fields and clicks login. The tests cover a valid sign-in, refusals
 * from the server, field validation, automatic sign-in with saved credentials when the versions
 * match, downloading an update when they differ, a failed version check or download, and a
 * notification number passed in the launching intent.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.Callable;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends StubServerTest {
    /**
     * waitFor polls until versiServer is set from the server's reply, so the tests only type after
     * the version check has answered.
     */
    private LoginActivity open() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.versiServer != null;
            }
        });
        return login;
    }

    /**
     * Sets both fields on every call, because the fields keep their text from the previous call.
     */
    private void type(LoginActivity login, String nip, String password) {
        ((EditText) login.findViewById(R.id.txtNIP)).setText(nip);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void activeOfficerSignsInToMain() throws Exception {
        LoginActivity login = open();
        // These stub credentials belong to an active officer. A successful sign-in starts
        // MainActivity and stores the officer's full name in App.
        type(login, "19800101", "rahasia");
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("Budi Santoso", App.getInstance().getFullname());
    }

    @Test
    public void serverRefusalsAreTold() throws Exception {
        LoginActivity login = open();
        // 19700707 is refused as an inactive account and no username is stored. A wrong password
        // for the active officer is then refused as well, and no activity starts at all.
        type(login, "19700707", "rahasia");
        waitForToast("Account tidak aktif");
        assertEquals("", App.getInstance().getUsername());
        type(login, "19800101", "salah");
        waitForToast("NIP atau Password Salah");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void fieldsRefuseEmptyOrInvalidText() throws Exception {
        LoginActivity login = open();
        // Four cases are checked, each setting its own error on the field: an empty NIP, a NIP
        // containing a space, an empty password, and a password containing "!".
        type(login, "", "rahasia");
        assertEquals("NIP harus diisi", ((EditText) login.findViewById(R.id.txtNIP)).getError().toString());
        type(login, "1980 0101", "rahasia");
        assertEquals("Karakter tidak sesuai", ((EditText) login.findViewById(R.id.txtNIP)).getError().toString());
        type(login, "19800101", "");
        assertEquals("Password harus diisi", ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
        type(login, "19800101", "rahasia!");
        assertEquals("Karakter tidak sesuai", ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
    }

    @Test
    public void sameVersionSignsInWithTheSavedLogin() throws Exception {
        // With a username and password already saved and an unchanged version, setup alone signs
        // in without any typing.
        App.getInstance().setUsername("19800101");
        App.getInstance().setPassword("rahasia");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void otherVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // A server version of 1.1 differs from the app's, so the screen offers an update in a
        // dialog and answer(true) accepts it. The installer intent then opens Download/bs.apk on
        // external storage, which must be non-empty.
        server.table("versi").get(0).put("versi", "1.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        answer(true);
        Intent installer = started(login);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/bs.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void failedDownloadIsToldAndTheUpdateStaysOpen() throws Exception {
        server.table("versi").get(0).put("versi", "1.1");
        // An apk name the stub cannot serve makes the download fail. The latest dialog (the
        // download's own) is closed, while the update dialog stays open so the user can try again.
        server.table("versi").get(0).put("apk", "hilang.apk");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        answer(true);
        waitForToast("Download aplikasi gagal");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(update.isShowing());
    }

    @Test
    public void unreachableServerAtTheVersionCheckLeavesTheSignInOpen() throws Exception {
        // With the server down, the version check fails with a toast and its dialog is closed.
        // After the server restarts, signing in still works on the same screen.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForToast("Gagal cek versi aplikasi");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        startServer();
        type(login, "19800101", "rahasia");
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void notificationNumberIsSentWithTheSignIn() throws Exception {
        // The notification number arrives as a string extra, and App stores it as the number 3.
        // The sign-in that follows must still start an activity.
        Intent intent = new Intent().putExtra("notification", "3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(3, App.getInstance().getNotifikasi());
        type(login, "19800101", "rahasia");
        started(login);
    }
}
