/*
 * Shows stock items as rows with code, name plus size, and stock level, and filters them by code
 * or name as the user types. The constructor keeps the caller's list as stockBarangs and stores a
 * separate copy as originalList. Filtering scans only the copy, and publishResults replaces
 * stockBarangs with the matches, which getCount, getItem and getView read from then on. Android's
 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
 * shown list changes only on the UI thread.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.StockBarang;

import java.util.ArrayList;

public class StockAdapter extends BaseAdapter implements Filterable {

    private ArrayList<StockBarang> suggestions = new ArrayList<StockBarang>();
    private Filter filter = new CustomFilter();
    private ArrayList<StockBarang> originalList;
    private ArrayList<StockBarang> stockBarangs;
    private Activity activity;
    private LayoutInflater inflater;

    public StockAdapter(Activity activity, ArrayList<StockBarang> stockBarangList) {
        this.activity       = activity;
        this.stockBarangs   = stockBarangList;
        this.originalList   = new ArrayList<StockBarang>();
        // This copy is kept apart from stockBarangs so that narrowing the shown list never loses
        // items. Every later filter starts again from all of them.
        this.originalList.addAll(stockBarangs);
    }

    @Override
    public int getCount() {
        return this.stockBarangs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stockBarangs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so it changes for the same item whenever the
        // filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_bon_row, null);

        ViewHolder holder = new ViewHolder();
        holder.tvKodeBarang  = (TextView) convertView.findViewById(R.id.tvKodeBarang);
        holder.tvNamaBarang  = (TextView) convertView.findViewById(R.id.tvNamaBarang);
        holder.tvStock       = (TextView) convertView.findViewById(R.id.tvStockBarang);

        StockBarang stockBarang = stockBarangs.get(position);
        holder.tvKodeBarang.setText(stockBarang.getKode());
        // Name and size are joined with one space, so nama "Pipa" and ukuran "1/2" show as "Pipa
        // 1/2". The size is shown here but the filter does not search it.
        holder.tvNamaBarang.setText(stockBarang.getNama() + " " + stockBarang.getUkuran());
        // String.valueOf hands setText text. If the stock is an int, passing it directly would
        // make setText read it as a string resource id.
        holder.tvStock.setText(String.valueOf(stockBarang.getStock()));

        convertView.setTag(holder);

        return convertView;
    }

    static class ViewHolder {
        public TextView tvKodeBarang;
        public TextView tvNamaBarang;
        public TextView tvStock;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // a new list: the one shown stays as it is until the results are published
            suggestions = new ArrayList<StockBarang>();

            Log.d("COSTRAINT", constraint.toString());

            if (originalList != null) {
                for (int i = 0; i < originalList.size(); ++i) {
                    // A row matches when the lowercased constraint occurs anywhere in the kode or
                    // in the nama. For example, "pv" matches kode "PV-12" even if the name holds
                    // no "pv".
                    if (originalList.get(i).getKode().toLowerCase().contains(constraint.toString().toLowerCase())
                            || originalList.get(i).getNama().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(originalList.get(i));
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values    = suggestions;
            filterResults.count     = suggestions.size();

            Log.d("SUGGEST", String.valueOf(suggestions.size()));

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            if (results.values != null) {
                stockBarangs = (ArrayList<StockBarang>) results.values;
            } else {
                stockBarangs = new ArrayList<StockBarang>();
            }
            // An empty result invalidates the data set instead of reporting a change. The shown
            // list is then the empty one that performFiltering returned.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
