/*
 * Runs a timed startup check, first the network and then location, and opens LoginActivity as a
 * fresh task when both pass. Each step is posted on the same Handler with a one-second delay:
 * onStart or onResume, then init, then initKoneksi, then initGPS. A clean run therefore takes
 * about three seconds. onPause clears every pending step, and onResume starts the chain again from
 * init, so leaving the screen aborts the check and returning restarts it. A failed check hides the
 * progress bar and shows a dialog: Yes relaunches this activity from scratch, and No closes it.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;

public class SplashActivity extends ActivityBase {
    ProgressBar pg;
    TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pg = (ProgressBar)findViewById(R.id.pgSplash);
        tv = (TextView)findViewById(R.id.tvSplash);

    }

    /**
     * error is set true when either check fails, and false just before the login screen opens.
     */
    boolean error, koneksi;
    // Every step of the check is posted here, so that a paused screen drops the steps still waiting
    private final Handler handler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart has just posted the same check: it runs once
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * First step: updates the status text and schedules the network check one second later.
     */
    protected void init(){
        tv.setText("Cek Koneksi...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initKoneksi();
            }
        }, 1000);
    }

    /**
     * When connected, it updates the status text and schedules the GPS check after another second.
     * Otherwise the chain stops here and a retry dialog is shown instead.
     */
    protected void initKoneksi(){
        if (App.getInstance().isConnected()) {
            tv.setText("Cek GPS...");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initGPS();
                }
            }, 1000);
        } else {
            error = true;
            pg.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.yes_no_dialog, null);
            builder.setView(dialogLayout);
            final Button btn_positive = (Button) dialogLayout.findViewById(R.id.setuju_keluar);
            final Button btn_negative = (Button) dialogLayout.findViewById(R.id.tdk_setuju_keluar);
            final TextView txv_title = (TextView) dialogLayout.findViewById(R.id.dialog_titile);
            final TextView txv_message = (TextView) dialogLayout.findViewById(R.id.dialog_tv);
            txv_title.setText("Error");
            txv_message.setText("Koneksi data tidak tersedia,Yes untuk Refresh ?");

            final AlertDialog dialog = builder.create();

            // Restart the splash screen to check again
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    finish();
                    // Relaunching with its own Intent and clear-task flags gives a fresh instance,
                    // which runs the whole chain again from onStart.
                    startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));


                }
            });
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();
                    // No closes the splash without opening any other screen.
                    finish();
                }
            });

            dialog.show();

        }
    }

    /**
     * Last step. With a location available, it opens LoginActivity with the "finis" extra set to
     * true and closes the splash; otherwise it shows the same kind of retry dialog as the network
     * check.
     */
    protected void initGPS(){
        if(App.getInstance().isLocated()){
            error=false;
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("finis", true);
            // The clear-task flags leave the login screen alone in a new task, so Back cannot
            // return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            error = true;
            pg.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.yes_no_dialog, null);
            builder.setView(dialogLayout);
            final Button btn_positive = (Button) dialogLayout.findViewById(R.id.setuju_keluar);
            final Button btn_negative = (Button) dialogLayout.findViewById(R.id.tdk_setuju_keluar);
            final TextView txv_title = (TextView) dialogLayout.findViewById(R.id.dialog_titile);
            final TextView txv_message = (TextView) dialogLayout.findViewById(R.id.dialog_tv);
            txv_title.setText("Error");
            txv_message.setText("GPS tidak tersedia,Yes untuk Refresh ?");

            final AlertDialog dialog = builder.create();

            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    finish();
                    // Same relaunch as after a network failure: the restarted instance checks the
                    // network again before GPS.
                    startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));


                }
            });
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();
                    finish();
                }
            });

            dialog.show();

        }
    }
}
