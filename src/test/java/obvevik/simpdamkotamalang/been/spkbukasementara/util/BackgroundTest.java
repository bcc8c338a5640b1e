/*
 * Exercises the background parts against the stub server. myJobService and AsyncUtil upload
 * realised SPKs with their photos. notifJobService and AsyncNotif poll for orders and post a
 * notification that opens LoginActivity. A GCM broadcast should reach GCMIntentService, which
 * notifies. The tests download the officer's SPKs through MainActivity where needed. They then
 * read the local DatabaseHelper, the server's recorded uploads or the shadow NotificationManager.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import obvevik.simpdamkotamalang.been.spkbukasementara.LoginActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.StubServerTest;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What runs without a screen: the scheduled upload and order polling, and GCM's push. */
public class BackgroundTest extends StubServerTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own helper over the same
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The most recently posted notification; this throws if none has been posted.
     */
    private Notification latest() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /**
     * The intent the notification's PendingIntent was last built with, which is the screen it
     * opens.
     */
    private Intent opens(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void scheduledUploadSendsEachRealisedSpkWithItsPhotos() throws Exception {
        download("19800101");
        // getSPK(0) is the pending list; each entry gets a location and note so that it counts as
        // realised.
        for (SPK spk : db.getSPK(0)) {
            spk.setRealisasi_latitude(-7.97);
            spk.setRealisasi_longitude(112.62);
            spk.setKet_realisasi("dibuka");
            db.simpanRealisasiSPK(spk);
        }
        // The file name matches SPK BS\001\2026 with dashes for backslashes; only this SPK gets a
        // photo.
        File foto = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "buka_sementara"), "BS-001-2026_meter.jpg");
        foto.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupService(myJobService.class).onStartJob(null);
        // Exactly one realised SPK is left after this run, so the receiver below must send the
        // rest.
        waitFor(() -> db.getSPK(1).size() == 1);
        // Uploads are keyed by nomor; foto_bytes should begin with the file name and a colon.
        assertTrue(server.uploads.get("BS\\001\\2026").get("foto_bytes").startsWith("BS-001-2026_meter.jpg:"));
        new AsyncUtil().onReceive(app, new Intent());
        waitFor(() -> db.getSPK(1).isEmpty());
        // The officer sent is the username that download set.
        assertEquals("19800101", server.uploads.get("BS\\002\\2026").get("petugas"));
    }

    @Test
    public void pollingNotifiesNewOrdersOnceAndOpensLogin() throws Exception {
        download("19800101");
        notifJobService job = Robolectric.setupService(notifJobService.class);
        job.onStartJob(null);
        waitFor(() -> shadowOf(notifications).size() == 1);
        // The job must report itself finished once its work is done.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("SPK BUKA SEMENTARA : 2", latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent login = opens(latest());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("notification"));
        // This assigns a further order to the officer. The second poll reports 1, so orders
        // notified before are not counted again.
        server.table("order").get(3).put("petugas_id", "19800101");
        // Clearing first lets size() == 1 wait for the new notification only.
        notifications.cancelAll();
        new AsyncNotif().onReceive(app, new Intent());
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("SPK BUKA SEMENTARA : 1", latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushIsHandedToTheServiceWhichNotifies() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "BS\\004\\2026");
        app.sendBroadcast(push);
        // peek does not consume the intent, so getNextStartedService below still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so the notification exists as soon as
        // it returns.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        assertEquals("SPK BARU :BS\\004\\2026", latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("BS\\004\\2026", shadowOf(latest().contentIntent).getSavedIntent().getStringExtra("notification"));
    }
}
