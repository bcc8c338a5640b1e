/*
 * Handles an incoming push intent. When the intent carries a non-empty "message" extra, it posts a
 * high-priority notification that opens LoginActivity with that message attached. It then
 * completes the wakeful intent through GCMBroadcastReceiver in every case. IntentService runs this
 * on a worker thread, one intent at a time.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import obvevik.simpdamkotamalang.been.spkbukasementara.LoginActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1000;
    NotificationCompat.Builder builder;
    NotificationManager mNotificationManager;
    TaskStackBuilder stackBuilder;
    PendingIntent pIntent;
    NotificationManager manager;
    Intent resultIntent;

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // A null message throws at the length check and is caught, and an empty one is skipped.
        // Either way no notification is posted, but the intent is still completed below.
        if (!extras.isEmpty()) {
            String message = extras.getString("message");
            try {
                if (message.length() > 0) {
                    sendNotification(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification", msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Tapping the notification therefore opens LoginActivity with the latest message
        // under "notification". FLAG_ACTIVITY_SINGLE_TOP sends the intent to a LoginActivity that
        // is already on top instead of starting a new one.
        PendingIntent piDetails = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String message = "SPK BARU :" + msg;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.animation_icon_bar).setContentTitle("SPK Buka Sementara").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setSound(alarmSound).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
        mBuilder.setContentIntent(piDetails);
        // The fixed NOTIFICATION_ID makes each new message replace the previous notification
        // instead of stacking.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


}
