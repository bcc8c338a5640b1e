/*
 * Application singleton: getInstance hands out the instance set in onCreate, and addToRequestQueue
 * sends Volley requests through one lazily created queue. The remaining methods read and write the
 * officer's login details, account state and a notifikasi value in one private SharedPreferences
 * file named APP_NAME. authorize stores the server's answer after a login and logout clears the
 * login keys, while isConnected and isLocated check the network and GPS.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Holds the Volley queue and the signed-in officer, kept in SharedPreferences.
 */
public class App extends Application implements Constants {
    private static App mInstance;
    private RequestQueue mRequestQueue;
    private SharedPreferences sharedPref;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        sharedPref = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // Created on first use with the application context, so the queue does not hold on to
            // any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    /**
     * Reads the login answer: accepted when "error" is false, and then keeps the full name and the
     * account state (1 active, 0 inactive).
     */
    public boolean authorize(JSONObject response) {
        // A missing error key counts as true, so an answer without it is rejected, while
        // {"error":false,"state":1} is accepted.
        if (response.optBoolean("error", true)) {
            return false;
        }
        sharedPref.edit()
                .putString("fullname", response.optString("fullname"))
                .putInt("state", response.optInt("state", -1))
                .apply();
        return true;
    }

    public void logout() {
        // notifikasi is kept across logout.
        sharedPref.edit().remove("username").remove("password").remove("fullname").remove("state").apply();
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that reads as not
        // connected.
        return info != null && info.isConnected();
    }

    public boolean isLocated() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on does not make this true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setUsername(String username) {
        sharedPref.edit().putString("username", username).apply();
    }

    public String getUsername() {
        return sharedPref.getString("username", "");
    }

    public void setPassword(String password) {
        sharedPref.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return sharedPref.getString("password", "");
    }

    public String getFullname() {
        return sharedPref.getString("fullname", "");
    }

    public int getState() {
        // Gives -1 when no state is stored, as after logout.
        return sharedPref.getInt("state", -1);
    }

    public void setNotifikasi(int notifikasi) {
        sharedPref.edit().putInt("notifikasi", notifikasi).apply();
    }

    public int getNotifikasi() {
        return sharedPref.getInt("notifikasi", 0);
    }
}
