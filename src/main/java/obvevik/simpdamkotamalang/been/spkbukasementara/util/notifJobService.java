/*
 * Runs as a scheduled job that asks the server whether a new order exists for the current username
 * and, if one does, shows a notification that opens LoginActivity with the server's message.
 * onStartJob queues one Volley POST and returns true, and the response or error listener calls
 * jobFinished, so the job stays open until the request completes. The notification objects are
 * rebuilt on each positive answer.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import obvevik.simpdamkotamalang.been.spkbukasementara.LoginActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class notifJobService extends JobService implements Constants {

    /**
     * These fields are assigned only inside the response listener and hold the objects from the
     * last notification built.
     */
    NotificationCompat.Builder notification;
    NotificationManager manager;
    TaskStackBuilder stackBuilder;
    PendingIntent pIntent;
    Intent resultIntent;
    DatabaseHelper db;

    @Override
    public boolean onStartJob(final JobParameters params) {
        final CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_GET_NOTIF,
                null,
                new Response.Listener<JSONObject>() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The available flag decides whether anything is shown; when it is
                            // false, the job simply finishes.
                            if (response.getBoolean("available")) {
                                notification = new NotificationCompat.Builder(
                                        getApplicationContext());
                                notification.setContentTitle("Order Baru");
                                notification.setContentText("SPK BUKA SEMENTARA : " + response.getString("msg"));
                                notification.setSmallIcon(R.drawable.animation_icon_bar);
                                stackBuilder = TaskStackBuilder
                                        .create(getApplicationContext());
                                // Adds any parent activities declared for LoginActivity, then the
                                // result intent goes on top, so Back from the notification follows
                                // that stack.
                                stackBuilder.addParentStack(LoginActivity.class);
                                resultIntent = new Intent(getApplicationContext(),
                                        LoginActivity.class);
                                // The server message reaches LoginActivity as the "notification"
                                // extra.
                                resultIntent.putExtra("notification", response.getString("msg"));
                                stackBuilder.addNextIntent(resultIntent);
                                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                                // and replaces its extras, so tapping an older notification
                                // delivers the newest message.
                                pIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                notification.setContentIntent(pIntent);
                                notification.setAutoCancel(true);

                                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                notification.setSound(sound);

                                manager = (NotificationManager) getApplicationContext()
                                        .getSystemService(NOTIFICATION_SERVICE);
                                // The id is fixed at 0, so each new order replaces the previous
                                // notification instead of adding another.
                                manager.notify(0, notification.build());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether a notification was shown, skipped, or JSON parsing failed;
                        // false requests no reschedule.
                        jobFinished(params, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jobFinished(params, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only parameter sent is the username held by App.
                params.put("petugas", App.getInstance().getUsername());
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonReq);
        // Returning true keeps the job running until one of the listeners calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stopped job is not rescheduled, and the request already queued is not cancelled.
        return false;
    }
}
