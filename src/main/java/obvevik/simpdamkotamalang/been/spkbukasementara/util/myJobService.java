/*
 * Runs as a scheduled job that uploads one record, taken from db.getSPK(1), together with its
 * matching photos. onStartJob hands the JobParameters to a handler on a dedicated HandlerThread.
 * That handler's callback stores them in jobParams and calls uploadRealiasi, which encodes the
 * photos as Base64 JPEG entries and queues a Volley POST. The job ends in one of two places: in
 * the callback when there is nothing to send, or later in the request's response or error
 * listener. The response listener writes the server's verdict back through db.uploadRealisasi.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class myJobService extends JobService implements Constants {

    /**
     * Set to true or false by the upload response listener, following the server's error flag.
     */
    static boolean success;
    static boolean uploadPhoto;

    /**
     * Rows from the last db.getSPK(1) call; the handler callback checks it after uploadRealiasi to
     * decide whether to finish the job itself.
     */
    List<SPK> realisasi;
    DatabaseHelper db;
    /**
     * A single holder reused on every response: its number, upload flag and status message are
     * filled in before being passed to db.uploadRealisasi.
     */
    SPK spk = new SPK();
    /**
     * Written on the worker thread and read later by the request listeners to call jobFinished, so
     * a newer job replaces the one an older pending request will finish.
     */
    JobParameters jobParams;

    // The photos are read and encoded away from the main thread
    private final HandlerThread mJobThread = new HandlerThread("myJobService");
    {
        // This initializer runs before the mJobHandler field initializer because they run in
        // textual order; getLooper returns null for a thread that has not been started.
        mJobThread.start();
    }

    /**
     * Runs on mJobThread; returning true marks the message as handled.
     */
    private Handler mJobHandler = new Handler(mJobThread.getLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            jobParams = (JobParameters) msg.obj;
            try {
                uploadRealiasi(getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // a queued upload finishes the job when its answer comes
            if (realisasi.isEmpty()) jobFinished(jobParams, false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        // The what value 1 matches the removeMessages call in onStopJob, and obj carries the
        // params to the worker thread.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        // Returning true tells the scheduler the work continues after this method, so jobFinished
        // must be called later.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Only drops a start message that has not yet been handled; a request already queued keeps
        // running.
        mJobHandler.removeMessages(1);
        // Returning false asks the scheduler not to reschedule the stopped job.
        return false;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards any messages still queued for the worker.
        mJobThread.quit();
        super.onDestroy();
    }

    public void uploadRealiasi(Context context) throws JSONException {

        db = new DatabaseHelper(context);

        realisasi = db.getSPK(1);

        // Only the first row is sent per run; any other rows wait for later runs of the job.
        if (realisasi.size() > 0) {

            final String nomor = realisasi.get(0).getNomor();
            final String keterangan = realisasi.get(0).getKet_realisasi();
            final int jenis_realisasi = realisasi.get(0).getJenis_realisasi();
            final int isBuka = realisasi.get(0).getIsBuka();
            final Double latitude = realisasi.get(0).getRealisasi_latitude();
            final Double longitude = realisasi.get(0).getRealisasi_longitude();
            final String tgl_realisasi =  realisasi.get(0).getTgl_realisasi();
            final String segel_id = realisasi.get(0).getSegel();

            JSONObject jsonBody = new JSONObject();
            JSONArray ja = new JSONArray();

            File mImageGalleryDirectory = null;

            File storageDirectory;
            storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // If this folder does not exist, the request is still sent, with an empty foto array.
            mImageGalleryDirectory = new File(storageDirectory, "buka_sementara");

            if (mImageGalleryDirectory.isDirectory()) {
                File[] files = mImageGalleryDirectory.listFiles();

                JSONObject json;

                List<Dokumen> dokumen = db.getDokumen();

                // For each document type, every file whose lowercased name contains nomor
                // (backslashes turned into dashes), then "_", then the document name is added. For
                // example, nomor 12\A with dokumen KTP matches 12-a_ktp_1.jpg. A file matching two
                // document types is added twice.
                for (int j = 0; j < dokumen.size(); j++) {

                    json = new JSONObject();

                    for (final File file : files) {

                        if (file.getName().toLowerCase().contains((nomor.replace('\\', '-') + "_" + dokumen.get(j).getDokumen()).toLowerCase())) {

                            try {

                                String namaFile = file.getName();
                                // decodeFile returns null for an unreadable image; the resulting
                                // exception is caught below, so only that file is skipped.
                                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The whole image is decoded and re-encoded as JPEG at quality
                                // 100.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] b = baos.toByteArray();
                                bm.recycle();
                                // DEFAULT output wraps lines every 76 characters.
                                String encodedString = Base64.encodeToString(b, Base64.DEFAULT);

                                JSONObject photoRealisasi = new JSONObject();
                                photoRealisasi.put("namafile", namaFile);
                                photoRealisasi.put("encodedString", encodedString);

                                ja.put(photoRealisasi);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            final CustomRequest jsonReq = new CustomRequest(Request.Method.POST, Constants.METHOD_SPK_UPLOAD, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("RETURN UPLOAD", response.getString("msg"));

                                // The server's error flag picks the branch: false marks the row as
                                // uploaded with an empty status, while true leaves the flag at 0
                                // and stores the server's msg as the status.
                                if (!response.getBoolean("error")) {
                                    success = true;

                                    spk.setNomor(nomor);
                                    spk.setIsupload(1);
                                    spk.setUploadStatus("");
                                    db.uploadRealisasi(spk);

                                } else {

                                    boolean statusUpload = response.getBoolean("error");
                                    String msgUpload = response.getString("msg");

                                    spk.setNomor(nomor);
                                    spk.setIsupload(0);
                                    spk.setUploadStatus(msgUpload);
                                    db.uploadRealisasi(spk);

                                    Log.d("STATUS UPLOAD", statusUpload + " " + msgUpload);
                                    success = false;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after either branch or a JSON parse failure; false means no
                            // retry is requested.
                            jobFinished(jobParams, false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors end the job without touching the row's upload flag.
                    jobFinished(jobParams, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("nomor", nomor);
                    // String.valueOf turns a null Double into the text "null", while a null
                    // segel_id is sent as an empty string.
                    params.put("tgl_realisasi", String.valueOf(tgl_realisasi));
                    params.put("isBuka", String.valueOf(isBuka));
                    params.put("jenis_realisasi", String.valueOf(jenis_realisasi));
                    params.put("segel", String.valueOf(segel_id == null ? "" : segel_id));
                    params.put("keterangan", keterangan);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    // The username is read when the request builds its parameters, not when the
                    // job starts.
                    params.put("petugas", App.getInstance().getUsername());
                    // ja is fully filled before the request is queued, so this sends every photo
                    // collected above.
                    params.put("foto", ja.toString());

                    return params;
                }
            };

            // Only queues the request; uploadRealiasi returns before the upload completes, and a
            // listener finishes the job.
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }
}
