/*
 * Shows and saves the realization form for one SPK record, the one whose number equals the
 * subtitle of the host RealisasiActivity. onCreateView reads that record from DatabaseHelper,
 * fills the fields, restores any saved coordinates and success/failure choice, and wires the
 * listeners. The radio group reloads the spinner's options through getJenisRealisasi, and the
 * spinner listener turns the chosen label into kode_realisasi. Those two listeners write
 * realisasi_buka and kode_realisasi, and both values are read only when saving. The save button
 * opens a confirmation dialog that checks GPS, accuracy, photos and inputs in that order, writes
 * the record and finishes the activity.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.FotoTSActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.LokasiTSActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Lokasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.MasterRealisasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.Helper;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.LocationService;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.ProgressDialogFragment;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted by RealisasiActivity, because several methods cast getActivity() to it to read
 * the SPK number from its subtitle.
 */
public class FormRealisasiFragment extends  Fragment{
    /**
     * Created again on every onCreateView and used by all the queries and the final save.
     */
    private DatabaseHelper db;
    private View view;
    private MenuItem mylocation;

    private EditText etNomor;
    private EditText etTanggal;
    private EditText etNosal;
    private EditText etNama;
    private EditText etAlamat;
    private EditText etMeter;
    private EditText etSlag;
    private EditText etTutup;
    private RadioGroup isBuka;
    private Spinner jenisRealisasi;
    private EditText etKeterangan;
    private EditText etSegel;
    private EditText etAccuracy;
    private EditText etTelp;
    private EditText etPetugasTs;
    private EditText etTelpPetugas;
    private EditText fotoTS;
    private EditText lokasiTS;

    private RelativeLayout rltLayout;
    private FrameLayout frmLayout;
    private FloatingActionButton btnSimpan;

    /**
     * Result of getSPKByNomor, of which only element 0 is ever read; an empty result makes every
     * spk.get(0) throw IndexOutOfBoundsException.
     */
    private List<SPK> spk;
    private List<MasterRealisasi> masterRealisasi;

    private LocationService locationService;
    private ArrayAdapter<String> dataAdapter;

    /**
     * lables, spinnerArray and spinnerMap are rebuilt together by getJenisRealisasi and always
     * describe the adapter currently set on the spinner.
     */
    private List<MasterRealisasi> lables;
    private String[] spinnerArray;
    /**
     * Maps the label shown in the spinner to its master id as text; if two master rows share a
     * label, the later row's id wins.
     */
    private HashMap<String, String> spinnerMap;
    /**
     * Set only by the spinner's onItemSelected and stays 0 until a selection is reported.
     */
    private int kode_realisasi;
    private Lokasi lokasi;

    /**
     * 1 means opening succeeded, 0 means it failed; it is 0 when nothing is checked, but
     * checkRealisasi blocks saving in that case.
     */
    private int realisasi_buka;
    private double accuracy=999999;
    private double akurasi_lama = 999999999;


    private ProgressDialog pDialog;

    private EditText etLatitude;
    private EditText etLongitude;


    public FormRealisasiFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // Detaches the view built by an earlier call from its old parent before a new one is
        // inflated.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_form_realisasi, container, false);
            db = new DatabaseHelper(getContext());
            // Loads the SPK rows whose number equals the host activity's subtitle; any other host
            // activity makes this cast throw.
            spk = db.getSPKByNomor(((RealisasiActivity)getActivity()).getSubTitle());
            setHasOptionsMenu(true);

            etNomor = (EditText) view.findViewById(R.id.etNomor);
            etTanggal = (EditText) view.findViewById(R.id.etTanggal);
            etNosal = (EditText) view.findViewById(R.id.etNosal);
            etNama = (EditText) view.findViewById(R.id.etNama);
            etAlamat = (EditText) view.findViewById(R.id.etAlamat);
            etMeter = (EditText) view.findViewById(R.id.etJenisMeter);
            etSlag = (EditText) view.findViewById(R.id.etNoSlag);
            etTutup = (EditText) view.findViewById(R.id.etTutup);
            etLatitude = (EditText) view.findViewById(R.id.etLatitude);
            etLongitude = (EditText) view.findViewById(R.id.etLongitude);
            jenisRealisasi = (Spinner) view.findViewById(R.id.jenis_realisasi);
            isBuka = (RadioGroup) view.findViewById(R.id.radioGroup);
            etKeterangan = (EditText) view.findViewById(R.id.etKeteranganRealisasi);
            etSegel = (EditText) view.findViewById(R.id.etSegel);
            etAccuracy=(EditText)view.findViewById(R.id.etAccuracy);
            etTelp = (EditText)view.findViewById(R.id.etTelp);
            etPetugasTs = (EditText) view.findViewById(R.id.etPetugasTutup);
            etTelpPetugas = (EditText) view.findViewById(R.id.etTelpPetugasTutup);
            btnSimpan = (FloatingActionButton) view.findViewById(R.id.btn_realisasi);

            btnSimpan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                simpanRealisasi();
                }
            });

            fotoTS = (EditText)view.findViewById(R.id.etFotoRealisasi);
            lokasiTS = (EditText)view.findViewById(R.id.etLokasiRealisasi);

            // Every field is filled from the first matching record.
            etNomor.setText(spk.get(0).getNomor());
            etTanggal.setText(spk.get(0).getTgl());
            etNosal.setText(spk.get(0).getNosal());
            etNama.setText(spk.get(0).getNama());
            // Joins the address parts, so alamat "Jl. A", rt "3", rw "5" and desa "B" display as
            // "Jl. A RT 3 RW 5 B".
            etAlamat.setText(spk.get(0).getAlamat()+" RT "+spk.get(0).getRt()+" RW "+
                    spk.get(0).getRw()+" "+spk.get(0).getDesa());
            etMeter.setText(spk.get(0).getMeter());
            etSlag.setText(spk.get(0).getSlag());
            etTutup.setText(spk.get(0).getRealisasi_tutup());
            etKeterangan.setText(spk.get(0).getKet_realisasi());
            etSegel.setText(spk.get(0).getSegel());
            etTelp.setText(spk.get(0).getTelp());
            etPetugasTs.setText(spk.get(0).getPetugas_ts());
            etTelpPetugas.setText(spk.get(0).getTelp_petugas_ts());

            // Tapping the staff phone field asks for confirmation first, then dials the number
            // shown in the field.
            etTelpPetugas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View dialogView=getActivity().getLayoutInflater().inflate(R.layout.yes_no_dialog,null);

                builder.setView(dialogView);
                final Button btn_positive = (Button)dialogView.findViewById(R.id.setuju_keluar);
                final Button btn_negative = (Button)dialogView.findViewById(R.id.tdk_setuju_keluar);
                TextView tvTitle = (TextView)dialogView.findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView)dialogView.findViewById(R.id.dialog_tv);

                tvTitle.setText("KELUAR");
                tvContent.setText("Apakah anda yakin untuk menghubungi "+etTelpPetugas.getText()+" ?");

                final AlertDialog dialog = builder.create();
                btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The call is placed only when CALL_PHONE is already granted; otherwise the
                    // tap does nothing and no permission request is made.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+etTelpPetugas.getText()));
                        startActivity(callIntent);
                    }

                    }
                });

                btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     dialog.cancel();
                    }
                });
                
                dialog.show();
                }
            });

            // This local LocationService hides the field of the same name inside this method and
            // is seeded only from saved coordinates.
            LocationService lokasi = new LocationService(getContext());

            // A longitude greater than 0 counts as previously saved coordinates; zero or a
            // negative value leaves the coordinate and accuracy fields as the layout defines them.
            if(Double.compare(spk.get(0).getRealisasi_longitude(),0.0)>0){
                etLatitude.setText(String.valueOf(spk.get(0).getRealisasi_latitude()));
                etLongitude.setText(String.valueOf(spk.get(0).getRealisasi_longitude()));
                etAccuracy.setText(String.valueOf(spk.get(0).getAccuracy()));

                lokasi.setLatitude(spk.get(0).getRealisasi_latitude());
                lokasi.setLongitude(spk.get(0).getRealisasi_longitude());
                lokasi.setAccuracy(spk.get(0).getAccuracy());
            }

            // isBuka 1 restores the success choice, and isBuka 0 with a realization date restores
            // the failure choice; 0 with no date means the SPK was never realized, so no radio
            // button is checked.
            if (spk.get(0).getIsBuka() == 1){
                isBuka.check(R.id.radioBerhasilBuka);
                getJenisRealisasi(1);
                realisasi_buka = 1;
                // getJenisRealisasi must run first, because getIndex searches the adapter it
                // installs for the saved label.
                jenisRealisasi.setSelection(getIndex(jenisRealisasi,spk.get(0).getKet_jenis_realisasi()));
            }
            else if(spk.get(0).getIsBuka() == 0 && spk.get(0).getTgl_realisasi() != null){
                isBuka.check(R.id.radioGagalBuka);
                getJenisRealisasi(0);
                realisasi_buka = 0;
                jenisRealisasi.setSelection(getIndex(jenisRealisasi,spk.get(0).getKet_jenis_realisasi()));
            }

            // Switching the choice swaps the spinner's list between the two master sets and
            // records the matching realisasi_buka for the save.
            isBuka.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.radioGagalBuka:
                            getJenisRealisasi(0);
                            realisasi_buka = 0;
                            Log.d("Realisasi buka",String.valueOf(realisasi_buka));
                            break;
                        case R.id.radioBerhasilBuka:
                            getJenisRealisasi(1);
                            realisasi_buka = 1;
                            Log.d("Realisasi buka",String.valueOf(realisasi_buka));
                            break;
                        default:
                        break;
                    }
                }
            });

            jenisRealisasi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reverse lookup from the displayed label to its master id; the label always
                    // comes from the current spinnerArray, so it is present in spinnerMap.
                    String name = jenisRealisasi.getSelectedItem().toString();
                    String ids = spinnerMap.get(name);
                    kode_realisasi = Integer.valueOf(ids);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(getContext(),"Nothing selecgt",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (InflateException e) {
            //just ignore the inflate exception
        }
        // Opens the photo screen for this customer number, and the photos taken there are what
        // checkFoto later looks for.
        fotoTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FotoTSActivity.class);
            intent.putExtra("nosal",spk.get(0).getNosal());
            startActivity(intent);
            }
        });

        // Opens the location screen for this customer number, passed as the "nosal" extra.
        lokasiTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LokasiTSActivity.class);
                intent.putExtra("nosal",spk.get(0).getNosal());
                startActivity(intent);
            }
        });

        return  view;
    }

    /**
     * Case-insensitive linear search over the current spinner items; it returns 0 when nothing
     * matches, so an unknown saved label selects the first option.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;

        // The loop bound comes from lables, which is valid because the spinner's adapter was built
        // from that same list.
        for (int i=0;i<lables.size();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * jenis 1 loads the success options and 0 the failure options; the array and map are filled in
     * the same pass so labels and ids stay aligned.
     */
    private void getJenisRealisasi(int jenis){
        lables = db.getMasterRealisasi(jenis);

        spinnerArray = new String[lables.size()];
        spinnerMap = new HashMap<String, String>();

        for(int i=0;i<lables.size();i++){
            spinnerMap.put(lables.get(i).getJenis_relisasi(),String.valueOf(lables.get(i).getId()));
            spinnerArray[i]=lables.get(i).getJenis_relisasi();
        }

        // Replacing the adapter discards the previous selection, so kode_realisasi now depends on
        // the spinner reporting a new selection.
        dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner1, spinnerArray);
        jenisRealisasi.setAdapter(dataAdapter);
    }

    /**
     * Builds the confirmation dialog; nothing is validated or written until its positive button is
     * pressed.
     */
    private void simpanRealisasi(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        final View dialogView=getActivity().getLayoutInflater().inflate(R.layout.yes_no_dialog,null);

        builder.setView(dialogView);
        final Button btn_positive = (Button)dialogView.findViewById(R.id.setuju_keluar);
        final Button btn_negative = (Button)dialogView.findViewById(R.id.tdk_setuju_keluar);
        TextView tvTitle = (TextView)dialogView.findViewById(R.id.dialog_titile);
        TextView tvContent = (TextView)dialogView.findViewById(R.id.dialog_tv);

        tvTitle.setText("REALISASI");
        tvContent.setText("Apakah anda yakin untuk merealisasi SPK ini ?");

        final android.app.AlertDialog dialog = builder.create();

        // Shown when the user confirms and dismissed on every outcome branch below, so it never
        // stays on screen.
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment("Simpan Realisasi...");

        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            progressDialogFragment.show(getFragmentManager(),"simpan_realisasi");
                // A latitude of exactly 0 is treated as no GPS fix; a field that is not a number
                // makes parseDouble throw here.
                if (Double.compare(Double.parseDouble(etLatitude.getText().toString()),0.0)==0){
                    dialog.cancel();
                    progressDialogFragment.dismiss();
                    Toast.makeText(getActivity(),"Tidak dapat mengunci GPS,cek setting...",Toast.LENGTH_SHORT).show();
                }else if(Double.compare(Double.parseDouble(etAccuracy.getText().toString()),50) > 0) {
                    dialog.cancel();
                    progressDialogFragment.dismiss();
                    Toast.makeText(getActivity(),"GPS belum akurat, tunggu indikator berwarna hijau..",Toast.LENGTH_SHORT).show();
                } else if(!checkFoto()){
                    dialog.cancel();
                    progressDialogFragment.dismiss();
                }else if(!checkRealisasi()){
                    dialog.cancel();
                    progressDialogFragment.dismiss();
                } else {
                // Only number, coordinates, accuracy, open result, seal, realization type and note
                // are copied; the number identifies which SPK the database updates.
                SPK realisasi = new SPK();
                realisasi.setNomor(etNomor.getText().toString());
                realisasi.setRealisasi_latitude(Double.valueOf(etLatitude.getText().toString()));
                realisasi.setRealisasi_longitude(Double.valueOf(etLongitude.getText().toString()));
                realisasi.setAccuracy(Double.valueOf(etAccuracy.getText().toString()));
                realisasi.setIsBuka(realisasi_buka);
                realisasi.setSegel(etSegel.getText().toString());
                realisasi.setJenis_realisasi(kode_realisasi);
                realisasi.setKet_realisasi(etKeterangan.getText().toString());

                // On success the host activity is finished and the form closes; on failure the
                // user stays on the form with the input intact.
                if (db.simpanRealisasiSPK(realisasi)) {
                progressDialogFragment.dismiss();
                Toast.makeText(getActivity(),"Realisasi berhasil disimpan...",Toast.LENGTH_SHORT).show();
                dialog.cancel();
                getActivity().finish();
                }else{
                    progressDialogFragment.dismiss();
                    Toast.makeText(getActivity(),"Realisasi gagal berhasil disimpan...",Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
                    Log.d("Realisasi buka",String.valueOf(realisasi_buka));
                }
            }
        });

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Checks run in order and only the first failure shows a toast; the earlier error on the note
     * field is cleared first.
     */
    public Boolean checkRealisasi(){
        Boolean returned=true;
        String keterangan = etKeterangan.getText().toString();

        etKeterangan.setError(null);

        Helper helper=new Helper();

        // getCheckedRadioButtonId returns -1 when no button is checked, which the test below 1
        // catches.
        if(isBuka==null || isBuka.getCheckedRadioButtonId()<1){
            Toast.makeText(getContext(),"Realisasi Buka harus dipilih",Toast.LENGTH_SHORT).show();
            returned=false;
        }else if(jenisRealisasi==null || jenisRealisasi.getSelectedItem()==null){
            Toast.makeText(getContext(),"Jenis Realisasi harus diisi",Toast.LENGTH_SHORT).show();
            returned=false;
        }else if(keterangan.length()==0){
            Toast.makeText(getContext(),"Keterangan harus diisi",Toast.LENGTH_SHORT).show();
            returned=false;
        }

        return returned;
    }

    /**
     * Returns true only when every document from getDokumen has a matching photo in
     * Pictures/buka_sementara; a missing folder or an empty document list gives false without a
     * message.
     */
    public boolean checkFoto(){
        boolean returned = false;

        File storageDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File mImageGalleryDirectory = new File(storageDirectory, "buka_sementara");

        // If the folder is not a directory, the whole search is skipped and the method keeps its
        // initial false.
        if (mImageGalleryDirectory.isDirectory()) {
            File[] mImageGalleryFiles = mImageGalleryDirectory.listFiles();

            List<Dokumen>dokumen = db.getDokumen();
            // Holds the matched file name for each document at the same index as the document.
            String [] mImageFileName = new String[dokumen.size()];

            // every required document needs a photo whose name contains "<subtitle>_<dokumen>"
            for (int i=0;i<dokumen.size();i++){
                // For subtitle "A\7" and document "depan", a file matches when its lowercased name
                // contains "a-7_depan".
                for (File file:mImageGalleryFiles) {
                    Log.d("File Realisasi",file.getName().toLowerCase()+" "+(((RealisasiActivity) getActivity()).getSubTitle().replace('\\', '-') + "_" +
                            dokumen.get(i).getDokumen()).toLowerCase());
                    if (file.getName().toLowerCase().contains(
                        (((RealisasiActivity) getActivity()).getSubTitle().replace('\\', '-') + "_" +
                                dokumen.get(i).getDokumen()).toLowerCase()))
                            {
                                mImageFileName[i] = file.getName();
                                returned = true;
                                break;
                            }
                    else{
                        // Reset for each non-matching file, so after the inner loop it is true
                        // only if a match caused the break.
                        returned = false;
                    }
                }

                // Stops at the first document with no photo and names it in the toast; an empty
                // folder fails on the first document.
                if(returned==false){
                    Toast.makeText(getActivity(),"Foto " + dokumen.get(i).getDokumen() + " tidak ditemukan", Toast.LENGTH_SHORT).show();
                    break;
                }

            }
        }

        return returned;
    }

  /**
   * Only delegates to the superclass; nothing from the form is saved when the fragment pauses.
   */
  @Override
  public void onPause() {
    super.onPause();

  }



  /**
   * Only delegates to the superclass; visibility changes do not reload the form.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }
}
