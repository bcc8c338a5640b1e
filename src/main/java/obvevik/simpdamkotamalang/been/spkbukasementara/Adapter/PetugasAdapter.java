/*
 * Lists petugas records as rows showing NIP and name, and narrows that list as the user types. The
 * constructor keeps the caller's list as the shown list and stores a separate copy as
 * originalList. The filter searches only that copy, so later changes to the caller's list are
 * never searched. Filtering builds a new list of matches, and publishResults swaps it in as the
 * shown list, which getCount, getItem and getView then read.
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
import obvevik.simpdamkotamalang.been.spkbukasementara.model.petugas;

import java.util.ArrayList;

public class PetugasAdapter extends BaseAdapter implements Filterable {

    private ArrayList<petugas> suggestions = new ArrayList<petugas>();
    private Filter filter = new CustomFilter();
    private ArrayList<petugas> originalList;
    private ArrayList<petugas> petugas;
    private Activity activity;
    private LayoutInflater inflater;

    public PetugasAdapter(Activity activity, ArrayList<petugas> petugasList) {
        this.activity       = activity;
        this.petugas        = petugasList;
        this.originalList   = new ArrayList<petugas>();
        // The filter searches this copy. Once publishResults replaces petugas, this copy is the
        // only record of the full list.
        this.originalList.addAll(petugas);
    }

    @Override
    public int getCount() {
        return this.petugas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.petugas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so the same record gets a different id after a
        // filter narrows the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on the first getView call and kept for every
        // later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is. Only a missing row is inflated, and it is not
        // attached to the parent.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.petugas_row, null);

        ViewHolder holder = new ViewHolder();
        holder.tvNIP        = (TextView) convertView.findViewById(R.id.tvNIP);
        holder.tvPetugas    = (TextView) convertView.findViewById(R.id.tvNamaPetugas);

        petugas petugasbs = petugas.get(position);
        holder.tvNIP.setText(petugasbs.getNip());
        holder.tvPetugas.setText(petugasbs.getNama());

        convertView.setTag(holder);

        return convertView;
    }

    static class ViewHolder {
        public TextView tvNIP;
        public TextView tvPetugas;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // a new list: the one shown stays as it is until the results are published
            suggestions = new ArrayList<petugas>();

            Log.d("COSTRAINT", constraint.toString());

            if (originalList != null) {
                for (int i = 0; i < originalList.size(); ++i) {
                    // Case is ignored on both sides, and any substring of the name counts. For
                    // example, constraint "BC" matches nama "Abcde". Only getNama is checked,
                    // never the NIP.
                    if (originalList.get(i).getNama().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
                petugas = (ArrayList<petugas>) results.values;
            } else {
                petugas = new ArrayList<petugas>();
            }
            // With no matches the adapter reports its data as invalid rather than changed.
            // getCount then returns zero from the empty list that performFiltering built.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
