/*
 * Polls the server for new orders when a broadcast arrives and shows a system notification if one
 * is available. On each onReceive, if App reports a connection, it queues a Volley POST that
 * carries the logged-in username as petugas. The response listener builds the notification, a back
 * stack leading to LoginActivity, and a PendingIntent for the tap. The builder, stack, intent and
 * manager live in fields that each response overwrites.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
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

public class AsyncNotif extends BroadcastReceiver implements Constants {
    DatabaseHelper db;
    NotificationManager manager;
    TaskStackBuilder stackBuilder;
    PendingIntent pIntent;
    Intent resultIntent;
    NotificationCompat.Builder notification;
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Without a connection the broadcast is dropped; nothing is queued or retried until the
        // next broadcast.
        if (App.getInstance().isConnected()) {
            CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                    Constants.METHOD_GET_NOTIF, null,
                    new Response.Listener<JSONObject>() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getBoolean throws JSONException if available is missing or not a
                                // boolean; the catch below only prints the error, and no
                                // notification appears.
                                if (response.getBoolean("available")) {
                                    notification = new NotificationCompat.Builder(context);
                                    notification.setContentTitle("Order Baru");
                                    notification.setContentText("SPK BUKA SEMENTARA : "+ response.getString("msg"));
                                    notification.setSmallIcon(R.drawable.animation_icon_bar);

                                    stackBuilder = TaskStackBuilder.create(context);
                                    // addParentStack adds LoginActivity's declared parent
                                    // activities to the stack, so pressing Back from the opened
                                    // screen follows that chain.
                                    stackBuilder.addParentStack(LoginActivity.class);

                                    // Create intent that will bring our app to the front, as if it was tapped in the app
                                    // launcher
                                    resultIntent = new Intent(context, LoginActivity.class);
                                    // The server msg goes along as the notification extra, so the
                                    // opened activity receives the same text that the notification
                                    // shows.
                                    resultIntent.putExtra("notification", response.getString("msg"));
                                    stackBuilder.addNextIntent(resultIntent);

                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing
                                    // PendingIntent for this stack and replaces its extras, so a
                                    // tap delivers the latest msg.
                                    pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                                    notification.setContentIntent(pIntent);
                                    notification.setAutoCancel(true);

                                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    notification.setSound(soundUri);
                                    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The id is fixed at 0, so a new order notification replaces
                                    // the one still showing instead of appearing beside it.
                                    manager.notify(0, notification.build());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network and server errors are ignored here; the next broadcast simply polls
                // again.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                /**
                 * Passing the request parameters
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("petugas", App.getInstance().getUsername());
                    return params;
                }
            };
            // Adding request to volley request queue
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }
}
