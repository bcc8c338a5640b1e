/*
 * Feeds SPK records into an Android list, one list_spk row per record, and lets the user search
 * them. getView fills each row's text fields and hides the officer phone and the realisasi block
 * when their data is absent. A tap on the officer phone opens a yes/no dialog that can start a
 * phone call. filter keeps only the records that contain the query, ignoring case, taken from a
 * copy made in the constructor, then tells the list view to redraw. The list the view reads is the
 * caller's own list, so filtering empties and refills it in place.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The same list object the caller passed in, not a copy. getCount, getItem and getView read
     * it, and filter clears and refills it.
     */
    private List<SPK> daftarSpk;
    /**
     * Snapshot of the records at construction time. filter always rebuilds from this, so records
     * added to the caller's list afterwards are not searched, and an empty query restores only
     * this snapshot.
     */
    private ArrayList<SPK> daftarSpkOrigin;
    private LayoutInflater inflater;

    public CustomListAdapter(Activity activity, List<SPK> daftarSpk) {
        this.activity = activity;
        this.daftarSpk = daftarSpk;
        this.daftarSpkOrigin = new ArrayList<SPK>();
        this.daftarSpkOrigin.addAll(daftarSpk);
    }

    public int getCount() {
        return this.daftarSpk.size();
    }

    /**
     * Returns the record at the given position in the currently filtered list, not in the original
     * snapshot.
     */
    public Object getItem(int i) {
        return this.daftarSpk.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever filter reorders or drops records.
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView and reused for every later row.
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row is reused as is, so every field and visibility below is set again on each
        // call to stop an earlier record's data from showing.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_spk, null);
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemNomor = (TextView) convertView.findViewById(R.id.txtSPK);
        viewHolder.itemTgl = (TextView) convertView.findViewById(R.id.txtTgl);
        viewHolder.itemNosal = (TextView) convertView.findViewById(R.id.txtNosal);
        viewHolder.itemNama = (TextView) convertView.findViewById(R.id.txtNama);
        viewHolder.itemAlamat = (TextView) convertView.findViewById(R.id.txtAlamat);
        viewHolder.itemRT = (TextView) convertView.findViewById(R.id.txtRT);
        viewHolder.itemRW = (TextView) convertView.findViewById(R.id.txtRW);
        viewHolder.itemDesa = (TextView) convertView.findViewById(R.id.txtDesa);
        viewHolder.itemMeter = (TextView) convertView.findViewById(R.id.txtMeter);
        viewHolder.itemSlag = (TextView) convertView.findViewById(R.id.txtSlag);
        viewHolder.itemTutup = (TextView) convertView.findViewById(R.id.txtTutup);
        viewHolder.itemTglRealisasi = (TextView) convertView.findViewById(R.id.txtRealisasi);
        viewHolder.uploadStatus = (TextView) convertView.findViewById(R.id.uploadStatus);
        viewHolder.layoutRealisasi = (LinearLayout) convertView.findViewById(R.id.layoutRealisasi);
        viewHolder.itemTelp = (TextView) convertView.findViewById(R.id.txtTelp);
        viewHolder.itemPetugasTS = (TextView) convertView.findViewById(R.id.txtPetugasTutup);
        viewHolder.itemTelpPetugasTS = (TextView) convertView.findViewById(R.id.txtPetugasTutupTelp);
        // position indexes the filtered list, which matches what getCount reported to the list
        // view.
        SPK spk = daftarSpk.get(position);
        viewHolder.itemNomor.setText(spk.getNomor());
        viewHolder.itemTgl.setText(spk.getTgl());
        viewHolder.itemNosal.setText(spk.getNosal());
        viewHolder.itemNama.setText(spk.getNama());
        viewHolder.itemAlamat.setText(spk.getAlamat());
        viewHolder.itemRT.setText(spk.getRt());
        viewHolder.itemRW.setText(spk.getRw());
        viewHolder.itemDesa.setText(spk.getDesa());
        viewHolder.itemMeter.setText(spk.getMeter());
        viewHolder.itemSlag.setText(spk.getSlag());
        viewHolder.itemTutup.setText(spk.getRealisasi_tutup());
        viewHolder.itemTglRealisasi.setText(spk.getTgl_realisasi());
        viewHolder.itemTelp.setText(spk.getTelp());
        viewHolder.itemPetugasTS.setText(spk.getPetugas_ts());
        // Blank or whitespace-only numbers hide the label. For example, "  " trims to length 0 and
        // the label becomes GONE. Both branches set visibility because a recycled row may have
        // been hidden before.
        if (spk.getTelp_petugas_ts().trim().length() == 0) {
            viewHolder.itemTelpPetugasTS.setVisibility(View.GONE);
        } else {
            viewHolder.itemTelpPetugasTS.setVisibility(View.VISIBLE);
            viewHolder.itemTelpPetugasTS.setText(spk.getTelp_petugas_ts());
        }
        viewHolder.uploadStatus.setText(spk.getUploadStatus());
        // The listener reads the label's text when tapped, and that text is whatever was bound to
        // this row last.
        viewHolder.itemTelpPetugasTS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.yes_no_dialog, null);
                dialogBuilder.setView(dialogView);
                Button btn_positive = (Button) dialogView.findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView.findViewById(R.id.tdk_setuju_keluar);
                TextView tv_title = (TextView) dialogView.findViewById(R.id.dialog_titile);
                TextView tv_content = (TextView) dialogView.findViewById(R.id.dialog_tv);
                tv_title.setText("KELUAR");
                tv_content.setText("Apakah anda yakin untuk menghubungi " + viewHolder.itemTelpPetugasTS.getText() + " ?");
                // The dialog is created here so that both buttons below can close it.
                final AlertDialog dialog = dialogBuilder.create();
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        // The call starts only if CALL_PHONE is already granted. Otherwise the tap
                        // ends with no call and no permission request from here.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + viewHolder.itemTelpPetugasTS.getText()));
                            activity.startActivity(callIntent);
                        }
                    }
                });
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Only a null date hides the realisasi block. An empty string still shows it.
        if (spk.getTgl_realisasi() != null) {
            viewHolder.layoutRealisasi.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutRealisasi.setVisibility(View.GONE);
        }
        // The holder is stored on the row but is rebuilt with fresh lookups on every call.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Lowercases the query, empties the shown list and re-adds every snapshot record in which the
     * query appears in any of eight fields. For example, "JL" becomes "jl" and matches an address
     * "Jl. Mawar". An empty query restores the whole snapshot. A null query throws
     * NullPointerException before the list is touched.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        this.daftarSpk.clear();
        if (charText.length() == 0) {
            this.daftarSpk.addAll(this.daftarSpkOrigin);
        } else {
            Iterator<SPK> it = this.daftarSpkOrigin.iterator();
            while (it.hasNext()) {
                SPK spk = it.next();
                // Only address, number, nosal, name, slag, meter, desa and realisasi_tutup are
                // searched. Phone, RT, RW and dates are not.
                if (spk.getAlamat().toLowerCase().contains(charText) || spk.getNomor().toLowerCase().contains(charText) || spk.getNosal().toLowerCase().contains(charText) || spk.getNama().toLowerCase().contains(charText) || spk.getSlag().toLowerCase().contains(charText) || spk.getMeter().toLowerCase().contains(charText) || spk.getDesa().toLowerCase().contains(charText) || spk.getRealisasi_tutup().toLowerCase().contains(charText)) {
                    this.daftarSpk.add(spk);
                }
            }
        }
        // Without this call the list view keeps drawing the old rows even though the list already
        // changed.
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views. getView fills it on every call and attaches it as the row's tag.
     */
    static class ViewHolder {
        public TextView itemAlamat;
        public TextView itemDesa;
        public TextView itemMeter;
        public TextView itemNama;
        public TextView itemNomor;
        public TextView itemNosal;
        public TextView itemPetugasTS;
        public TextView itemRT;
        public TextView itemRW;
        public TextView itemSlag;
        public TextView itemTelp;
        public TextView itemTelpPetugasTS;
        public TextView itemTgl;
        public TextView itemTglRealisasi;
        public TextView itemTutup;
        public LinearLayout layoutRealisasi;
        public TextView uploadStatus;
    }
}
