/*
 * Shows DokumenRealisasi entries as grid cells, each with a picture and a caption. The picture is
 * loaded with Glide from a local file path and is never cached, and a fixed placeholder is shown
 * when the file is missing. The caption is cut out of the entry's file name.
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
import obvevik.simpdamkotamalang.been.spkbukasementara.model.DokumenRealisasi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class DokumenAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor, so the caller's later changes show after a refresh.
     */
    private ArrayList<DokumenRealisasi> dokumenRealisasi;

    public DokumenAdapter (Activity activity, ArrayList<DokumenRealisasi> dokumenRealisasi) {
        this.activity = activity;
        this.dokumenRealisasi = dokumenRealisasi;
    }

    @Override
    public int getCount() {
        return this.dokumenRealisasi.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dokumenRealisasi.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_layout, null);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
        viewHolder.textView = (TextView) convertView.findViewById(R.id.grid_item_title);

        DokumenRealisasi dokumen = dokumenRealisasi.get(position);

        // getImageUrl() is treated as a local file path. If no file exists there, the cell, which
        // may be a recycled one, shows image_not_found.
        File file = new File(dokumen.getImageUrl());
        if (file.exists()) {
            // Skipping both caches makes Glide read the file again each time, so a photo rewritten
            // at the same path shows its new content.
            Glide.with(activity)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//no disk cache
                    .skipMemoryCache(true) //no memory cache
                    .into(viewHolder.imageView);

        } else {
            // Cancels any Glide load still pending on a recycled ImageView, so it cannot later
            // cover the placeholder.
            Glide.clear(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.image_not_found);
        }

        // The file name must contain at least one underscore, or exploded has one element and
        // exploded[1] throws ArrayIndexOutOfBoundsException.
        String[] exploded = dokumen.getNamaFile().split("_");
        // The caption is the text after the first underscore, uppercased and without ".JPG". For
        // example, "123_rumah.jpg" gives "rumah.jpg", then "RUMAH.JPG", then "RUMAH". The
        // extension is uppercased first, so any case of ".jpg" is removed, while ".png" would stay
        // as ".PNG".
        viewHolder.textView.setText(exploded[1].toUpperCase().replace(".JPG", ""));

        convertView.setTag(viewHolder);

        return convertView;
    }

    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
