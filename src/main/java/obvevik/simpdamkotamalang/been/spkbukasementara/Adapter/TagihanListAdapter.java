/*
 * Shows a list of Tagihan bills as rows of period and total, with the total formatted by
 * TagihanActivity.rupiah. BaseAdapter asks getCount for the row count, then calls getView for each
 * visible position and reuses row views that have scrolled away.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.TagihanActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Tagihan;

import java.util.ArrayList;

/**
 * One row a bill period with its total.
 */
public class TagihanListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held as given and not copied here, so the rows follow whatever list the caller passed in.
     */
    private ArrayList<Tagihan> tagihan;

    public TagihanListAdapter(Activity activity, ArrayList<Tagihan> tagihan) {
        this.activity = activity;
        this.tagihan = tagihan;
    }

    public int getCount() {
        return this.tagihan.size();
    }

    public Object getItem(int i) {
        return this.tagihan.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // A row is inflated only when the ListView has no recycled row to hand over; a
            // recycled row is reused as it is.
            convertView = this.activity.getLayoutInflater().inflate(R.layout.list_tagihan, null);
        }
        // Both text views are set on every call, so a recycled row never keeps the period or total
        // of the bill it showed before.
        Tagihan item = this.tagihan.get(i);
        ((TextView) convertView.findViewById(R.id.txtPeriode)).setText(item.getPeriode());
        ((TextView) convertView.findViewById(R.id.txtTotal)).setText(TagihanActivity.rupiah(item.getTotal()));
        return convertView;
    }
}
