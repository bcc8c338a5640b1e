/*
 * Shows OrderBs records as list_order rows and lets the user search them. getView fills each
 * order's fields and, depending on whether the order has an SPK date, shows or hides the SPK and
 * officer blocks and picks one of two colours for the number label. filter rebuilds the shown list
 * from a copy taken in the constructor, keeping the orders whose number, nosal, name, address,
 * desa or officer contains the lowercased query, and then redraws. The shown list is the caller's
 * own list, so a filter empties and refills it in place.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.OrderBs;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderAdapter extends BaseAdapter implements Constants {
    private Activity activity;
    /**
     * The caller's list itself. getView reads it and filter rewrites it.
     */
    private ArrayList<OrderBs> orderBs;
    /**
     * Snapshot made in the constructor. Every filter starts again from this, so an empty query
     * brings back exactly these orders.
     */
    private ArrayList<OrderBs> daftarOrderOrigin;
    private LayoutInflater inflater;

    public OrderAdapter(Activity activity, ArrayList<OrderBs> orderBS) {
        this.activity = activity;
        this.orderBs = orderBS;
        this.daftarOrderOrigin = new ArrayList<OrderBs>();
        this.daftarOrderOrigin.addAll(orderBS);
    }

    public int getCount() {
        return this.orderBs.size();
    }

    public Object getItem(int i) {
        return this.orderBs.get(i);
    }

    /**
     * The position is used as the id, so ids follow the filtered order.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses recycled rows and sets every text, visibility and colour again on each call, so an
     * earlier order's state does not leak into the row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_order, null);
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
        viewHolder.itemPetugas = (TextView) convertView.findViewById(R.id.txtPetugasBS);
        viewHolder.itemTglSPK = (TextView) convertView.findViewById(R.id.txtTglSPK);
        viewHolder.itemTutupan = (TextView) convertView.findViewById(R.id.txtTutupan);
        viewHolder.layoutPetugas = (RelativeLayout) convertView.findViewById(R.id.layoutPetugasBS);
        viewHolder.layoutSPK = (RelativeLayout) convertView.findViewById(R.id.layoutSPKBS);
        OrderBs spk = this.orderBs.get(position);
        viewHolder.itemNomor.setText(spk.getNomor());
        viewHolder.itemTgl.setText(spk.getTgl_order());
        viewHolder.itemNosal.setText(spk.getNosal());
        viewHolder.itemNama.setText(spk.getNama());
        viewHolder.itemAlamat.setText(spk.getAlamat());
        viewHolder.itemDesa.setText(spk.getDesa());
        viewHolder.itemTutupan.setText(spk.getRealisasi());
        viewHolder.itemPetugas.setText(spk.getPetugas());
        viewHolder.itemTglSPK.setText(spk.getTgl_spk());
        // The check reads the text after it has been set, so a null date, which TextView shows as
        // empty, and a blank one such as "  " both trim to length 0 and count as having no SPK.
        if (viewHolder.itemTglSPK.getText().toString().trim().length() > 0) {
            viewHolder.layoutSPK.setVisibility(View.VISIBLE);
            viewHolder.layoutPetugas.setVisibility(View.VISIBLE);
            // The colour is set in both branches because a recycled row may carry the other
            // colour.
            viewHolder.itemNomor.setBackgroundColor(Color.parseColor("#e91e63"));
        } else {
            viewHolder.layoutSPK.setVisibility(View.GONE);
            viewHolder.layoutPetugas.setVisibility(View.GONE);
            viewHolder.itemNomor.setBackgroundColor(Color.parseColor("#0f7299"));
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Rebuilds orderBs from the snapshot and keeps orders in which the lowercased query appears in
     * number, nosal, name, address, desa or officer. RT, RW, dates and realisasi are not searched.
     * For example, "BUDI" becomes "budi" and matches an officer "Budi". A null query throws at
     * toLowerCase inside the try, is caught, and leaves orderBs as it was.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase();
            if (charText.length() == 0) {
                this.orderBs.clear();
                this.orderBs.addAll(this.daftarOrderOrigin);
            } else {
                // The list is cleared before the loop, so a getter that throws part way leaves
                // only the matches found so far.
                this.orderBs.clear();
                Iterator<OrderBs> it = this.daftarOrderOrigin.iterator();
                while (it.hasNext()) {
                    OrderBs orders = it.next();
                    if (orders.getNomor().toLowerCase().contains(charText) || orders.getNosal().toLowerCase().contains(charText) || orders.getNama().toLowerCase().contains(charText) || orders.getAlamat().toLowerCase().contains(charText) || orders.getDesa().toLowerCase().contains(charText) || orders.getPetugas().toLowerCase().contains(charText)) {
                        this.orderBs.add(orders);
                        notifyDataSetChanged();
                    }
                }
            }
            // Logs the lowercased query under the tag "CARI".
            Log.d("CARI", charText);
        } catch (Exception e) {
        } finally {
            // Runs on every exit path, including a caught exception, so the list view always
            // redraws from the current orderBs.
            notifyDataSetChanged();
        }
    }

    /**
     * Holder rebuilt on each getView and attached as the row's tag.
     */
    static class ViewHolder {
        public TextView itemAlamat;
        public TextView itemDesa;
        public TextView itemNama;
        public TextView itemNomor;
        public TextView itemNosal;
        public TextView itemPetugas;
        public TextView itemRT;
        public TextView itemRW;
        public TextView itemTgl;
        public TextView itemTglSPK;
        public TextView itemTutupan;
        public RelativeLayout layoutPetugas;
        public RelativeLayout layoutSPK;
    }
}
