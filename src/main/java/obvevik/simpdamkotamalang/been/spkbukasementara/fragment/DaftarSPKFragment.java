/*
 * Shows locally stored SPK records in a searchable list and sends one record's realisation, with
 * its matching photos, to the server. init loads the list from DatabaseHelper, choosing getSPK(0)
 * or getSPK(1) by the download flag read through DaftarSPKActivity, then wires the search box, tap
 * and long-press handlers. It runs from onCreateView, onStart and onResume, and again after a
 * handled upload reply, and each run builds a new adapter. The options menu and setUserVisibleHint
 * switch or refresh the same list. A tap opens RealisasiActivity with the row's nomor; a long
 * press on a row with a realisation date offers forceUploadRealisasi, which posts form fields
 * through Volley and writes the outcome back to the database.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.CustomListAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.DaftarSPKActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.ProgressDialogFragment;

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

public class DaftarSPKFragment extends Fragment implements Constants{
    /**
     * Set to true by a successful upload reply and to false by a rejected one; being static, it is
     * shared by every instance of this fragment.
     */
    static boolean success;
    private CustomListAdapter adapter;
    private ListView listView;
    DaftarSPKActivity daftarSPKActivity;
    public ProgressDialogFragment progressDialogFragment;
    /**
     * Rows last handed to the adapter; the tap and long-press handlers index into this list by
     * position, so it is replaced together with the adapter.
     */
    List<SPK> spk;
    List<SPK> realisasi;
    private EditText txtSearch;
    private TextWatcher searchWatcher;
    DatabaseHelper db;
    /**
     * Row last tapped or long-pressed.
     */
    private SPK spk_realisasi;
    private TextView sisa_spk;
    LinearLayout linearLayout;

    /**
     * Kept across onCreateView calls so an earlier view can be detached from its old parent before
     * a new one is inflated.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed, so init is skipped and the earlier view, or null on
        // the first call, is returned.
        try {
            view = inflater.inflate(R.layout.fragment_daftar_spk, container, false);
            listView = (ListView)view.findViewById(R.id.listSPK);
            txtSearch = (EditText)view.findViewById(R.id.inputSearch);
            linearLayout = (LinearLayout)view.findViewById(R.id.layoutRealisasi);

            init();

            setHasOptionsMenu(true);
        } catch (InflateException e) {
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag is read through a freshly constructed DaftarSPKActivity, not through the field
        // that init sets.
        DaftarSPKActivity daftarSPKActivity = new DaftarSPKActivity();

        // db is set once the view exists; the pager sets the hint of its first page before that
        if (isVisibleToUser && db != null) {
            // Refresh tab data:

            if (daftarSPKActivity.getIsDownload()){
                spk = db.getSPK(0);
            }else{
                spk = db.getSPK(1);
            }

            adapter = new CustomListAdapter(getActivity(), spk);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each branch reloads the list and stores which set is shown in the download flag, so
        // later init and setUserVisibleHint calls reload the same set; true is returned even for
        // items not handled here.
        switch (item.getItemId())
        {
            case R.id.jml_spk:
                spk = db.getSPK(0);
                daftarSPKActivity.setIsDownload(true);
                adapter = new CustomListAdapter(getActivity(), spk);
                listView.setAdapter(adapter);

                Log.d("EVENT SPK" , "1");
                break;
            case R.id.jml_realisasi:
                spk = db.getSPK(1);
                daftarSPKActivity.setIsDownload(false);
                adapter = new CustomListAdapter(getActivity(), spk);
                listView.setAdapter(adapter);

                Log.d("EVENT SPK" , "2");
                break;
        }
        return true;
    }

    private void init(){

        daftarSPKActivity = new DaftarSPKActivity();
        // A new helper is made on every init call, replacing the one from earlier runs.
        db = new DatabaseHelper(getContext());

        // Any failure while reading leaves spk as it was, null on the first run, and the adapter
        // is still built from it.
        try{

            if(daftarSPKActivity.getIsDownload()){
                spk = db.getSPK(0);
            }else{
                spk = db.getSPK(1);
            }

        }catch(Exception e){

        }

        adapter = new CustomListAdapter(getActivity(), spk);
        listView.setAdapter(adapter);

        // init runs again on every start and resume: the search box keeps one watcher
        txtSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter with the full current text on every change; spk itself is
                // not altered.
                adapter.filter(txtSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        txtSearch.addTextChangedListener(searchWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is looked up in spk, so the nomor sent is that list's entry at the
                // tapped position.
                spk_realisasi = spk.get(position);
                final String nomor = spk_realisasi.getNomor();
                Log.d("NOMOR" , nomor);

                // RealisasiActivity receives the record under the extra key nomor.
                Intent intent = new Intent(getActivity(), RealisasiActivity.class);
                intent.putExtra("nomor", nomor);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,  int i, long l) {
                boolean ok = false;
                spk_realisasi = spk.get(i);

                // Only rows with a realisation date offer the upload menu; otherwise false is
                // returned, so the long press is not consumed.
                if(spk_realisasi.getTgl_realisasi() != null){
                    final String nomor = spk_realisasi.getNomor();

                    final CharSequence[] items ={"Upload Data"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(nomor);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Index 0 is the dialog's only item.
                            if(i==0){
                                forceUploadRealisasi(nomor);
                            }
                        }
                    }).show();
                    ok = true;
                }
                return ok;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    public void forceUploadRealisasi(final String nomorSPK){
        // Reloads the record by nomor from the database, so the upload sends stored values rather
        // than the row object; an empty result sends nothing and shows no dialog.
        db = new DatabaseHelper(getContext());
        // not the list's own spk, which its rows are read from
        final List<SPK> spk = db.getSPKByNomor(nomorSPK);
        if(spk.size() > 0){
            //info
            final String nomor = spk.get(0).getNomor();
            final String keterangan = spk.get(0).getKet_realisasi();
            final int jenis_realisasi = spk.get(0).getJenis_realisasi();
            final int isBuka = spk.get(0).getIsBuka();
            final Double latitude = spk.get(0).getRealisasi_latitude();
            final Double longitude = spk.get(0).getRealisasi_longitude();
            final String tgl_realisasi = spk.get(0).getTgl_realisasi();
            final String segel_id = spk.get(0).getSegel();

            JSONObject json = new JSONObject();

            //photo
            JSONArray ja = new JSONArray();

            //filephoto
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Photos are looked for in the buka_sementara folder under the public Pictures
            // directory; when that is not a directory the upload still goes ahead with an empty
            // foto array.
            File mImageGalleryDirectory = new File(path, "buka_sementara");
            if(mImageGalleryDirectory.isDirectory()) {
                File list[] = mImageGalleryDirectory.listFiles();

                List<Dokumen> dokumen = db.getDokumen();

                // For each document type, a file is taken when its lower-cased name contains nomor
                // with backslashes turned into dashes, then an underscore and the document name;
                // for example nomor A\7 and document Rumah give a-7_rumah, which matches
                // A-7_Rumah_2.jpg. A file matching several document types is added once per match.
                for (int j = 0;j < dokumen.size(); j++) {
                    JSONObject jaData = new JSONObject();
                    for (File f : list) {
                        if (f.getName().toLowerCase().contains((nomor.replace('\\', '-') + "_" + dokumen.get(j).getDokumen()).toLowerCase())) {
                            try {
                                String namaFile=f.getName();
                                // Each photo is decoded, re-encoded as JPEG at quality 100, then
                                // Base64 with DEFAULT flags; any exception, such as a file that
                                // cannot be decoded, skips only that file.
                                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                                byte[] b = baos.toByteArray();
                                bm.recycle();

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

            // The dialog is shown before the request is queued; each reply path dismisses it
            // unless the activity has gone by then.
            progressDialogFragment = new ProgressDialogFragment("Upload Realisasi...");
            progressDialogFragment.show(getFragmentManager(), "daftar_bon");

            String url = Constants.METHOD_SPK_UPLOAD;
            // No JSON body is passed, so the fields travel as form parameters from getParams
            // below.
            CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                Log.d("RETURN UPLOAD", response.getString("msg"));

                                SPK spk = new SPK();
                                // The server's error flag picks the branch; in both, the outcome
                                // is written to the database before the screen check, so the
                                // stored status changes even if the fragment is gone.
                                if(!response.getBoolean("error")){
                                    // 1 = berhasil diupload
                                    success = true;
                                    spk.setNomor(nomor);
                                    // isupload 1 with an empty status marks the record as sent.
                                    spk.setIsupload(1);
                                    spk.setUploadStatus("");

                                    db.uploadRealisasi(spk);
                                    if (getActivity() == null) return; // the screen has gone meanwhile

                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();

                                    progressDialogFragment.dismiss(); // Stop the upload progress dialog

                                    // Reloads the list so the record's new upload state shows.
                                    init();
                                }else{
                                    // 0 = tidak berhasil diupload
                                    success =  response.getBoolean("error");
                                    String msgUpload =  response.getString("msg");

                                    spk.setNomor(nomor);
                                    // isupload 0 keeps the server's message as the record's upload
                                    // status.
                                    spk.setIsupload(0);
                                    spk.setUploadStatus(msgUpload);

                                    db.uploadRealisasi(spk);
                                    if (getActivity() == null) return; // the screen has gone meanwhile

                                    Toast.makeText(getActivity(), "Terjadi error, silahkan ulangi kembali..", Toast.LENGTH_SHORT).show();

                                    success = false;
                                    progressDialogFragment.dismiss(); // Stop the upload progress dialog

                                    init();
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                if (getActivity() == null) return; // the screen has gone meanwhile
                                // A reply without the expected keys only closes the dialog; the
                                // database is left unchanged.
                                progressDialogFragment.dismiss(); // Stop the upload progress dialog
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures leave the stored record untouched, so the upload
                    // can be repeated from the long-press menu.
                    if (getActivity() == null) return; // the screen has gone meanwhile
                    Toast.makeText(getActivity(), "Terjadi error , silahkan ulangi kembali...", Toast.LENGTH_SHORT).show();
                    progressDialogFragment.dismiss(); // Stop the upload progress dialog
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("nomor", nomor);
                    // String.valueOf turns a null Double into the text null, while segel is sent
                    // as an empty string when absent.
                    params.put("tgl_realisasi", String.valueOf(tgl_realisasi));
                    params.put("isBuka", String.valueOf(isBuka));
                    params.put("jenis_realisasi", String.valueOf(jenis_realisasi));
                    params.put("segel", String.valueOf(segel_id != null ? segel_id : ""));
                    params.put("keterangan", keterangan);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    // The signed-in username comes from the App singleton.
                    params.put("petugas", App.getInstance().getUsername());
                    // All photos go as one JSON array string of objects holding namafile and
                    // encodedString.
                    params.put("foto", ja.toString());
                    return params;
                }
            };

            // Adding request to volley request queue
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }
}
