/*
 * Shows a list of DaftarBon entries, one list_bon row each, with the bon number, bon date and
 * verification date. The adapter keeps the caller's list itself, so changes the caller makes
 * appear after the list view is told to refresh.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.DaftarBon;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.ItemInterface;

import java.util.ArrayList;

public class DaftarBonAdapter extends BaseAdapter implements Constants {
    ItemInterface itemInterface;
    private Activity activity;
    /**
     * Kept by reference from the constructor, with no copy taken.
     */
    private ArrayList<DaftarBon> daftarBons;
    private LayoutInflater inflater;

    public DaftarBonAdapter(Activity activity, ArrayList<DaftarBon> daftarBons) {
        this.activity = activity;
        this.daftarBons = daftarBons;
    }

    public int getCount() {
        return this.daftarBons.size();
    }

    public Object getItem(int i) {
        return this.daftarBons.get(i);
    }

    /**
     * The position is used as the id.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates list_bon only when there is no recycled row. It then looks up the three text views
     * again and writes all of them, so a recycled row never keeps an earlier bon's text.
     */
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_bon, null);
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemNomor = (TextView) convertView.findViewById(R.id.tvNoBon);
        viewHolder.itemTgl = (TextView) convertView.findViewById(R.id.tvTglBon);
        viewHolder.itemTglVerifikasi = (TextView) convertView.findViewById(R.id.tvVerifikasi);
        DaftarBon bon = this.daftarBons.get(i);
        viewHolder.itemNomor.setText(bon.getNomor());
        viewHolder.itemTgl.setText(bon.getTgl_bon());
        viewHolder.itemTglVerifikasi.setText(bon.getTgl_verifikasi());
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Fresh holder built for each getView call and stored as the row's tag.
     */
    static class ViewHolder {
        public ImageView imgRemove;
        public TextView itemNomor;
        public TextView itemTgl;
        public TextView itemTglVerifikasi;
    }
}
