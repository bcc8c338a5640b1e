/*
 * Signs a user in by NIP and password against the server, after first checking that the installed
 * app version matches the server's. onCreate stores an optional numeric "notification" extra in
 * App, shows the installed version, then calls checkAPK. If the versions match and a username is
 * stored, checkAPK signs in automatically with the stored credentials. If they differ, it offers
 * downloadAPP, which fetches the APK through UpdateApp and launches the installer. signin stores
 * the entered credentials in App before App.authorize judges the response, then routes by account
 * state. The nip and password fields are shared by the button handler, the validators, auto
 * sign-in and the request parameters.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.Helper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityBase {

    private Button btnLogin;
    private String nip, password;
    private EditText txtNip, txtPassword;
    public TextView txtVer;
    /**
     * versi is the installed versionName; checkAPK fills versiServer and appURL, and appURL is the
     * address downloadAPP later fetches.
     */
    String versiServer, versi, appURL;
    public String notifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A missing or non-numeric extra makes Integer.valueOf throw inside this try, so App keeps
        // its previous notification value and the screen still loads.
        try {
            notifikasi = getIntent().getStringExtra("notification");
            App.getInstance().setNotifikasi(Integer.valueOf(notifikasi));
            Log.d("NOTIFIKASI",notifikasi);
        }catch (Exception e){
            e.printStackTrace();
        }

        txtNip = (EditText) findViewById(R.id.txtNIP);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtVer = (TextView) findViewById(R.id.app_ver);
        try {
            versi = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVer.setText("Versi "+versi);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The dialog is initialised here because checkAPK only shows it.
        initpDialog("Cek Update Aplikasi...");

        //cek update aplikasi
        checkAPK();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nip = txtNip.getText().toString();
                password = txtPassword.getText().toString();
                // Connectivity is checked before validation, so offline users see only the
                // connection message.
                if (!App.getInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(),"Koneksi Internet tidak tersedia...", Toast.LENGTH_SHORT).show();
                } else {
                    // The && short-circuits: the password is checked only after the NIP passes, so
                    // at most one field error appears per tap.
                    if (checkUsername() && checkPassword()) {
                        signin();
                    }
                }
            }
        });
    }

    public void checkAPK(){

        showpDialog();
        String url = Constants.METHOD_CHECK_VERSION;

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            versiServer = response.getString("versi");
                            appURL = response.getString("url");
                            hidepDialog();
                            // This is case-insensitive string equality, so any difference, not
                            // only a newer server version, leads to the update offer.
                            if(versi.equalsIgnoreCase(versiServer)){
                                // Auto sign-in runs only when a non-blank username was stored by
                                // an earlier signin.
                                if(App.getInstance().getUsername().trim().length() > 0){
                                    nip = App.getInstance().getUsername();
                                    txtNip.setText(App.getInstance().getUsername());
                                    password = App.getInstance().getPassword();
                                    txtPassword.setText(App.getInstance().getPassword());
                                    signin();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(),
                                        "Versi Aplikasi terbaru : "+versiServer,
                                        Toast.LENGTH_SHORT).show();
                                downloadAPP();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(getApplicationContext(), "Gagal cek versi aplikasi", Toast.LENGTH_SHORT).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aplikasi","BS");
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Shows a non-cancelable yes/no dialog. Yes downloads from appURL; no closes the login screen,
     * so an outdated version cannot proceed to sign in from here.
     */
    public void downloadAPP(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.yes_no_dialog, null);
        builder.setView(dialogView);
        final Button btn_positive = (Button) dialogView.findViewById(R.id.setuju_keluar);
        final Button btn_negative = (Button) dialogView.findViewById(R.id.tdk_setuju_keluar);
        TextView tvTitle = (TextView)dialogView.findViewById(R.id.dialog_titile);
        TextView tvContent = (TextView)dialogView.findViewById(R.id.dialog_tv);
        tvTitle.setText("Update");
        tvContent.setText("Update aplikasi versi terbaru ?");
        final AlertDialog dialog = builder.create();

        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initpDialog("Download aplikasi...");
                showpDialog();
                UpdateApp updateApp = new UpdateApp();
                // The application context is used because UpdateApp starts the installer with
                // FLAG_ACTIVITY_NEW_TASK from a background thread.
                updateApp.setContext(getApplicationContext());
                updateApp.execute(appURL);
            }
        });

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidepDialog();
                dialog.cancel();
                LoginActivity.this.finish();
            }
        });

        dialog.show();
        // Set after show, this still stops back presses and outside taps from dismissing the
        // dialog.
        dialog.setCancelable(false);
    }

    public void signin() {
        String url = Constants.METHOD_ACCOUNT_LOGIN;

        initpDialog("Cek Login...");
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("HASIL LOGIN", response.toString());
                        // Credentials are stored before authorization is known. That is why later
                        // auto sign-in can reuse them, even after a rejected attempt.
                        App.getInstance().setUsername(nip);
                        App.getInstance().setPassword(password);
                        // authorize decides from the response and fills the state that the
                        // branches below compare against.
                        if (App.getInstance().authorize(response)) {
                            Log.d("PREFERENCES", App.getInstance().getUsername() + " FULLNAME " + App.getInstance().getFullname() + " STATE " + App.getInstance().getState());
                            if (App.getInstance().getState() == Constants.ACCOUNT_STATE_ENABLED) {
                                Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                                // These flags clear the existing task, so Back from the main
                                // screen does not return to login.
                                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i1);
                                LoginActivity.this.finish();
                            } else if (App.getInstance().getState() == Constants.ACCOUNT_STATE_DISABLED){
                                // A disabled account is logged out so its stored session is not
                                // reused.
                                App.getInstance().logout();
                                Toast.makeText(LoginActivity.this, "Account tidak aktif", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(),
                                        "NIP atau Password Salah",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "NIP atau Password Salah",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is hidden after every branch, including the one that opens
                        // the main screen.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Gagal melakukan authentikasi",
                        Toast.LENGTH_LONG).show();
                hidepDialog();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", nip);
                params.put("password", password);
                // Sends the value stored from the notification extra, or App's earlier value if
                // none was parsed.
                params.put("notifikasi", String.valueOf(App.getInstance().getNotifikasi()));
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Re-reads the field into nip and clears any old error before checking. Empty input and text
     * rejected by Helper.isValidSearchQuery both fail with a field error.
     */
    public Boolean checkUsername() {
        nip = txtNip.getText().toString();
        txtNip.setError(null);
        Helper helper = new Helper();
        if (nip.length() == 0) {
            txtNip.setError("NIP harus diisi");
            return false;
        } else if (!helper.isValidSearchQuery(nip)) {
            txtNip.setError("Karakter tidak sesuai");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rules as checkUsername, applied to the password field.
     */
    public Boolean checkPassword() {
        password = txtPassword.getText().toString();
        txtPassword.setError(null);
        Helper helper = new Helper();
        if (password.length() == 0) {
            txtPassword.setError("Password harus diisi");
            return false;
        } else if (!helper.isValidSearchQuery(password)) {
            txtPassword.setError("Karakter tidak sesuai");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Background download of the update APK. setContext must be called before execute, because the
     * installer is started through that context.
     */
    public class UpdateApp extends AsyncTask<String, Void, Void> {
        private Context context;

        public void setContext(Context contextf) {
            context = contextf;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                // The URL is the first execute argument, appURL from the version check.
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();

                // The file goes to the Download folder on external storage as bs.apk. mkdirs
                // creates the folder if needed, and any earlier copy is deleted so the new
                // download replaces it.
                String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "bs.apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Copies in 1024-byte chunks; read returns -1 at end of stream, and only len1
                // bytes of each chunk are written.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                hidepDialog();
                Intent intent = new Intent(Intent.ACTION_VIEW) ;
                // The same Download/bs.apk path is opened with the APK MIME type so the system
                // installer handles it.
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/Download/bs.apk")), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage()+arg0[0]);
                // Any failure in connecting, writing or launching lands here. The dialog and toast
                // are posted to the UI thread because doInBackground runs off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidepDialog();
                        Toast.makeText(context, "Download aplikasi gagal", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

}
