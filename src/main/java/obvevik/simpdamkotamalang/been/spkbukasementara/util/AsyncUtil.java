/*
 * Uploads one locally saved realisasi record and its photos to the server each time a broadcast
 * arrives while a connection is available. onReceive starts a background thread that calls
 * uploadRealiasi. That method takes the first SPK from DatabaseHelper.getSPK(1), collects matching
 * photos from the buka_sementara pictures folder as JPEG Base64 text in a JSON array, and queues a
 * Volley POST. The response listener writes the outcome back through the shared spk field with
 * db.uploadRealisasi: isupload 1 on success, or 0 with the server message on failure.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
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

public class AsyncUtil extends BroadcastReceiver implements Constants {
    /**
     * The response listener sets this to true or false after each reply; because it is static, all
     * receiver instances share it.
     */
    static boolean success;
    DatabaseHelper db;
    List<SPK> realisasi;
    SPK spk = new SPK();
    int z = 0;
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Offline broadcasts do nothing, and the records stay in the database.
        if (App.getInstance().isConnected()) {
            // The photos are read and encoded away from the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadRealiasi(context);
                }
            }).start();
        }
    }

    /**
     * Handles at most one record per call, because only index 0 of the list is sent. Values are
     * copied into final locals because the anonymous listener and getParams read them later.
     */
    public void uploadRealiasi(final Context context) {
        db = new DatabaseHelper(context);
        realisasi = db.getSPK(1);
        // An empty list ends the call without sending any request.
        if (realisasi.size() > 0) {
            final String nomor = realisasi.get(0).getNomor();
            final String keterangan = realisasi.get(0).getKet_realisasi();
            final int jenis_realisasi = realisasi.get(0).getJenis_realisasi();
            final int isBuka = realisasi.get(0).getIsBuka();
            final Double latitude = realisasi.get(0).getRealisasi_latitude();
            final Double longitude = realisasi.get(0).getRealisasi_longitude();
            final String tgl_realisasi = realisasi.get(0).getTgl_realisasi();
            final String segel_id = realisasi.get(0).getSegel();

            JSONObject photoRealisasi = new JSONObject();
            final JSONArray ja = new JSONArray();

            final File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File mImageGalleryDirectory = new File(storageDirectory, "buka_sementara");
            // If the folder does not exist, the photo array stays empty and the record is still
            // uploaded without photos.
            if (mImageGalleryDirectory.isDirectory()) {
                File[] files = mImageGalleryDirectory.listFiles();

                List<Dokumen> dokumen = db.getDokumen();
                // For every document code from the database, all files are scanned: a file
                // matching two codes is added twice, and a code with several matching files adds
                // each of them.
                for (int j = 0; j < dokumen.size(); j++) {
                    JSONObject json = new JSONObject();
                    for (File file : files) {
                        // The match is a case-insensitive substring test: nomor "12\A" with code
                        // "X" gives "12-a_x", which matches "12-A_X.jpg" and also "112-a_x2.jpg".
                        if(file.getName().toLowerCase().contains((nomor.replace('\\', '-') + "_" +dokumen.get(j).getDokumen()).toLowerCase())) {
                            try {
                                String namaFile = file.getName();
                                // The photo is decoded and re-encoded as JPEG at quality 100
                                // whatever its original format; any exception here, including one
                                // from a file that cannot be decoded, is printed and only that
                                // file is skipped.
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                ByteArrayOutputStream byteStream  = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream );
                                byte[] bytes = byteStream.toByteArray();
                                // Frees the pixel memory right after compressing, before the next
                                // photo is decoded.
                                bitmap.recycle();
                                // Base64.DEFAULT inserts line breaks into the encoded text, and
                                // these are sent as part of encodedString.
                                String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);

                                photoRealisasi = new JSONObject();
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
            CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                    Constants.METHOD_SPK_UPLOAD, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("RETURN UPLOAD", response.getString("msg"));
                                // The server's error flag decides the branch; a reply without msg
                                // or error throws JSONException before either database write, so
                                // the record is left unchanged.
                                if (!response.getBoolean("error")) {
                                    success = true;
                                    // The shared spk carries only nomor, isupload and uploadStatus
                                    // into db.uploadRealisasi.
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
                        }
                    }, new Response.ErrorListener() {
                // Network failures change neither the database nor success.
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
                    params.put("nomor", nomor);
                    params.put("tgl_realisasi", String.valueOf(tgl_realisasi));
                    params.put("isBuka", String.valueOf(isBuka));
                    params.put("jenis_realisasi", String.valueOf(jenis_realisasi));
                    // A null segel is sent as an empty string.
                    params.put("segel", String.valueOf(segel_id!=null?segel_id:""));
                    params.put("keterangan", keterangan);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("petugas", App.getInstance().getUsername());
                    // foto is the JSON array text of namafile and encodedString objects, or []
                    // when no file matched.
                    params.put("foto", ja.toString());
                    return params;
                }
            };
            // Adding request to volley request queue
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }
}
