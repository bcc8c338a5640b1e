/*
 * The app's start as a user sees it, in Robolectric: starts the bs_api stand-in, launches
 * SplashActivity from its launcher intent, then each activity it starts, printing each screen's
 * title and visible texts. With -Dnip=... -Dpassword=... it signs in on the Login screen.
 * Run: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Dnip=NIP -Dpassword=PASSWORD]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import bsapi.BsApiServer;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.SplashActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        int port = Integer.parseInt(Constants.API_DOMAIN.replaceAll(".*:(\\d+)/.*", "$1"));
        BsApiServer server = new BsApiServer(port, new File("stubs/server/bs_api.data"));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            String nip = System.getProperty("nip"), password = System.getProperty("password");
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                intent = waitForNext(activity);
                print(activity);
                if (intent == null && nip != null && activity.findViewById(R.id.btnLogin) != null) {
                    ((EditText) activity.findViewById(R.id.txtNIP)).setText(nip);
                    ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
                    System.out.println("  -> Login with NIP " + nip);
                    activity.findViewById(R.id.btnLogin).performClick();
                    nip = null;
                    intent = waitForNext(activity);
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen work for up to five seconds, or until it starts another activity (the last one it starts). */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) next = started;
            Thread.sleep(20);
        }
        return next;
    }

    private static void print(Activity activity) {
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + title);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.getHint() != null ? "[" + text.getHint() + "] " : "") + text.getText());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
