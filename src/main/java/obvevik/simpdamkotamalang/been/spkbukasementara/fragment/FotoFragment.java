/*
 * Builds a grid of the photo files that each realisation document needs and lets the user take
 * them. loadFoto reads the document types from DatabaseHelper, derives a file path for each from
 * the SPK number in the host RealisasiActivity's subtitle, and gives the list to DokumenAdapter. A
 * tap sends ACTION_IMAGE_CAPTURE with that path as output, and onActivityResult rebuilds the grid
 * so it shows the file just written.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.DokumenAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.DokumenRealisasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * One cell a document type. A tap takes its photo with the camera into
 * Pictures/buka_sementara/<SPK nomor>_<dokumen>.jpg, the name checkFoto and the uploads look for.
 */
public class FotoFragment extends Fragment {
    private static final int REQUEST_FOTO = 1;
    private GridView gridView;
    /**
     * Indexed like the grid, so a tapped position picks the matching file path; each loadFoto
     * replaces it.
     */
    private ArrayList<DokumenRealisasi> dokumenRealisasi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foto, container, false);
        gridView = (GridView) view.findViewById(R.id.gridFoto);
        loadFoto();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight to this path, so the result Intent carries no image
                // data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dokumenRealisasi.get(position).getImageUrl())));
                startActivityForResult(intent, REQUEST_FOTO);
            }
        });
        return view;
    }

    private void loadFoto() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "buka_sementara");
        // Creates the folder if it is missing, before any capture points at it; an existing folder
        // is left alone.
        folder.mkdirs();
        // Requires the host to be RealisasiActivity. Backslashes in the number become '-', so A\1
        // gives files named A-1_<dokumen>.jpg.
        String nomor = ((RealisasiActivity) getActivity()).getSubTitle().replace('\\', '-');
        dokumenRealisasi = new ArrayList<DokumenRealisasi>();
        for (Dokumen dokumen : new DatabaseHelper(getContext()).getDokumen()) {
            String namaFile = nomor + "_" + dokumen.getDokumen() + ".jpg";
            dokumenRealisasi.add(new DokumenRealisasi(namaFile, new File(folder, namaFile).getAbsolutePath()));
        }
        gridView.setAdapter(new DokumenAdapter(getActivity(), dokumenRealisasi));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOTO) {
            // Reloads whatever the result code, so a cancelled capture just shows the grid as it
            // was.
            loadFoto();
        }
    }
}
