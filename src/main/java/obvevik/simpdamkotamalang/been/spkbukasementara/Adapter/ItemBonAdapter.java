/*
 * Shows the lines of a bon, one item_bon row per ItemBon, with the item code, its name and size
 * joined by a space, and the quantity. The caller's list is used directly, with no copy.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.ItemBon;

import java.util.ArrayList;

public class ItemBonAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ItemBon> detailbon;
    private LayoutInflater inflater;

    public ItemBonAdapter(Activity activity, ArrayList<ItemBon> detailbon) {
        this.activity = activity;
        this.detailbon = detailbon;
    }

    public int getCount() {
        return this.detailbon.size();
    }

    public Object getItem(int i) {
        return this.detailbon.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses a recycled row when one is given. It always rewrites all three text views, so no
     * earlier item's values remain.
     */
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_bon, null);
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvKodeBarang = (TextView) convertView.findViewById(R.id.tvKodeBarang);
        viewHolder.tvNamaBarang = (TextView) convertView.findViewById(R.id.tvNamaBarang);
        viewHolder.tvQtyBarang = (TextView) convertView.findViewById(R.id.tvQtyBarang);
        ItemBon detailBons = this.detailbon.get(i);
        viewHolder.tvKodeBarang.setText(detailBons.getKode());
        // Name and size are joined with one space. For example, "Pipa" and "1/2" give "Pipa 1/2".
        viewHolder.tvNamaBarang.setText(detailBons.getNama() +" "+ detailBons.getUkuran());
        viewHolder.tvQtyBarang.setText(detailBons.getQty());
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {
        public TextView tvKodeBarang;
        public TextView tvNamaBarang;
        public TextView tvQtyBarang;
    }
}
