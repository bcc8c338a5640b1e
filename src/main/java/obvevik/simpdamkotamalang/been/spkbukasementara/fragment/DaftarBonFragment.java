/*
 * Shows the list of bons for the job whose number is the host activity's subtitle, and lets the
 * user create, open, return or delete bons through server calls. inits posts that job number,
 * rebuilds the shared list and adapter from the JSON reply, and attaches click handlers. The click
 * handlers lead to DtlBon, createBonRetur or hapusBon. The floating button leads to createBon.
 * Each server method shows its own ProgressDialogFragment in the shared field, queues a
 * CustomRequest on the App queue, and handles the reply asynchronously. The host must be a
 * RealisasiActivity, because every job number is read by casting getActivity() to it.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevik.simpdamkotamalang.been.spkbukasementara.Adapter.DaftarBonAdapter;
import obvevik.simpdamkotamalang.been.spkbukasementara.DtlBon;
import obvevik.simpdamkotamalang.been.spkbukasementara.R;
import obvevik.simpdamkotamalang.been.spkbukasementara.RealisasiActivity;
import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.DaftarBon;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.CustomRequest;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.ProgressDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads data through inits, which onResume and setUserVisibleHint start only when the fragment is
 * both resumed and visible to the user, so each time it becomes visible again the list is fetched
 * fresh.
 */
public class DaftarBonFragment extends Fragment implements Constants {
    private View view;
    private DaftarBonAdapter daftarBonAdapter;
    private ListView listBon;
    /**
     * Backing list for the adapter, recreated in onCreateView and cleared and refilled by each
     * list reply; the click handlers read it by position when the tap happens, so they see
     * whatever the latest reply put there.
     */
    private ArrayList<DaftarBon> tag;
    private ProgressDialog pDialog;
    /**
     * Holds the most recently shown progress dialog; each server method overwrites it, and every
     * callback dismisses whatever the field points to when the callback runs, not the dialog its
     * own call created.
     */
    public ProgressDialogFragment progressDialogFragment;
    private DaftarBon daftarBon;
    private FloatingActionButton btnBPB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView may still be attached to an old parent; it is
        // detached here before a new one is inflated into the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws InflateException, the catch below drops it and the method
            // returns whatever the view field already held, which is null on the first call.
            view = inflater.inflate(R.layout.fragment_daftar_bon, container,
                    false);
            listBon = (ListView) view.findViewById(R.id.listBon);
            // Starts empty; nothing is fetched here, since loading waits for onResume or
            // setUserVisibleHint to call inits.
            tag = new ArrayList<DaftarBon>();
            btnBPB = (FloatingActionButton) view.findViewById(R.id.bpb);
            // The floating button asks for confirmation with the shared yes_no_dialog layout,
            // where setuju_keluar is the yes button and tdk_setuju_keluar is the no button, before
            // any bon is created.
            btnBPB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    LayoutInflater inflater = getActivity()
                            .getLayoutInflater();
                    View dialogView = inflater.inflate(
                            R.layout.yes_no_dialog, null);
                    builder.setView(dialogView);
                    Button btn_positive = (Button) dialogView
                            .findViewById(R.id.setuju_keluar);
                    Button btn_negative = (Button) dialogView
                            .findViewById(R.id.tdk_setuju_keluar);

                    TextView tvTitle = (TextView) dialogView
                            .findViewById(R.id.dialog_titile);
                    TextView tvContent = (TextView) dialogView
                            .findViewById(R.id.dialog_tv);
                    tvTitle.setText("Tamban Bon");
                    tvContent.setText("Apakah anda yakin untuk membuat bon baru?");
                    // The buttons belong to the custom layout rather than the builder, so each one
                    // must cancel this dialog itself before doing its action.
                    final AlertDialog dialog = builder.create();

                    btn_positive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Yes button clicked
                            dialog.cancel();
                            // The dialog is closed first so it is gone before createBon puts its
                            // progress dialog on screen.
                            createBon();
                        }
                    });

                    btn_negative.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // No button clicked
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            });
        } catch (InflateException e) {
        }
        // Returned even when inflation failed, in which case the caller gets the previous view or
        // null.
        return view;
    }

    /**
     * Fetches the bon list and rewires the list view; it is called again by the error dialog's
     * retry button and after every delete reply, so each call replaces the adapter and both item
     * listeners.
     */
    public void inits() {

        progressDialogFragment = new ProgressDialogFragment(
                "Download Daftar Bon");
        // The tag "daftar_bon" is also used by createBon and createBonRetur; only hapusBon uses a
        // different tag.
        progressDialogFragment
                .show(getFragmentManager(), "daftar_bon");
        // POST with a null JSON body; the server gets its form fields from getParams below, and
        // the reply arrives as a JSONObject through the listener.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                Constants.METHOD_GET_DAFTAR_BON, null, new Response.Listener<JSONObject>() {

            public void onResponse(
                    JSONObject response) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                // Dismissed before parsing so the progress dialog closes even when the reply turns
                // out to be malformed.
                progressDialogFragment.dismiss();
                try {
                    // Cleared before reading the reply. If a field is missing and getString
                    // throws, the catch leaves the list empty while the adapter and listeners from
                    // the last good reply stay in place.
                    tag.clear();
                    JSONArray items = response.getJSONArray("daftarbon");
                    int count = items.length();
                    Log.d("DAFTAR BON", String.valueOf(count));
                    // An empty "daftarbon" array skips the loop, but the adapter is still rebuilt
                    // below, so the screen ends up showing an empty list rather than stale rows.
                    if (count > 0) {

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject daftarbon = (JSONObject) items.get(i);
                            String nomor = daftarbon.getString("NOMOR");
                            String tgl = daftarbon.getString("TGL");
                            String tgl_verifikasi = daftarbon.getString("TGL_VERIFIKASI");
                            tag.add(new DaftarBon(nomor, tgl, tgl_verifikasi));
                        }
                    }
                    // A new adapter is built on every reply, wrapping the same tag list object.
                    daftarBonAdapter = new DaftarBonAdapter(
                            getActivity(), tag);
                    listBon.setAdapter(daftarBonAdapter);
                    // A tap opens a menu titled with the bon number. Item 0 always opens the
                    // detail screen; item 1, when present, starts a return bon.
                    listBon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                            final String nomor = tag.get(i).getNomor();
                            // The prefix test takes substring(0, 2), so every number needs at
                            // least two characters. For example, "BS0012" and "bb17" both pass the
                            // case-insensitive test and get two entries, while "RT01" gets only
                            // the detail entry.
                            CharSequence[] items;
                            // Only BB / BS bons can be turned into a return bon
                            if (nomor.substring(0, 2).equalsIgnoreCase("BB") || nomor.substring(0, 2).equalsIgnoreCase("BS")) {
                                items = new CharSequence[]{"Detail Bon Barang", "Buat Bon Retur"};
                            } else {
                                items = new CharSequence[]{"Detail Bon Barang"};
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle(nomor);

                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    // Index 0 is the detail entry in both menu shapes. Any other
                                    // index can only be 1, which exists only for BB or BS numbers.
                                    if (item == 0) {
                                        Intent intent = new Intent(getActivity(), DtlBon.class);
                                        intent.putExtra("nomor", nomor);
                                        // The job number passed to DtlBon is the host's current
                                        // subtitle, not a field of the tapped row.
                                        intent.putExtra("spk", ((RealisasiActivity) getActivity()).getSubTitle());
                                        startActivity(intent);
                                    } else {
                                        // A return bon needs a second yes/no confirmation, and
                                        // createBonRetur is called with the tapped number only
                                        // when the user confirms.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                getActivity());
                                        LayoutInflater inflater = getActivity()
                                                .getLayoutInflater();
                                        View dialogView = inflater.inflate(
                                                R.layout.yes_no_dialog, null);
                                        builder.setView(dialogView);
                                        Button btn_positive = (Button) dialogView
                                                .findViewById(R.id.setuju_keluar);
                                        Button btn_negative = (Button) dialogView
                                                .findViewById(R.id.tdk_setuju_keluar);

                                        TextView tvTitle = (TextView) dialogView
                                                .findViewById(R.id.dialog_titile);
                                        TextView tvContent = (TextView) dialogView
                                                .findViewById(R.id.dialog_tv);
                                        tvTitle.setText("Bon Retur");
                                        tvContent.setText("Apakah anda yakin untuk membuat bon retur?");
                                        final AlertDialog dialog1 = builder.create();

                                        btn_positive.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // Yes button clicked
                                                dialog1.cancel();
                                                createBonRetur(nomor);
                                            }
                                        });

                                        btn_negative.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // No button clicked
                                                dialog1.cancel();
                                            }
                                        });
                                        dialog1.show();
                                    }
                                    // Closes the options menu after either choice; the detail
                                    // activity or the confirmation dialog has already been started
                                    // by then.
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    // A long press offers deletion. The number and verification date are captured
                    // from the row now, so the confirmation works on that bon even if the list
                    // reloads in the meantime.
                    listBon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            final String nomor = tag.get(i).getNomor();
                            final String tgl_verifikasi = tag.get(i).getTgl_verifikasi();
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View dialogView = inflater.inflate(
                                    R.layout.yes_no_dialog, null);
                            builder.setView(dialogView);
                            Button btn_positive = (Button) dialogView
                                    .findViewById(R.id.setuju_keluar);
                            Button btn_negative = (Button) dialogView
                                    .findViewById(R.id.tdk_setuju_keluar);

                            TextView tvTitle = (TextView) dialogView
                                    .findViewById(R.id.dialog_titile);
                            TextView tvContent = (TextView) dialogView
                                    .findViewById(R.id.dialog_tv);
                            tvTitle.setText("Hapus Bon Barang");
                            tvContent.setText("Apakah anda yakin untuk menghapus Bon Barang " + nomor + " ?");
                            final AlertDialog dialog = builder.create();

                            btn_positive.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Yes button clicked
                                    dialog.cancel();
                                    // The verified check runs only after the user confirms. Any
                                    // non-blank verification date, even one made only of padding
                                    // around text, blocks deletion with a toast that shows the
                                    // date, while a blank or all-space date lets hapusBon run.
                                    if (tgl_verifikasi.trim().length() > 0) {
                                        Toast.makeText(getActivity(), "Bon tidak dapat dihapus karena telah diverifikasi pada " + tgl_verifikasi, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The job number is read from the host at confirmation
                                        // time and sent alongside the bon number.
                                        hapusBon(nomor, ((RealisasiActivity) getActivity()).getSubTitle());
                                    }
                                }
                            });

                            btn_negative.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // No button clicked
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                            // Returning true marks the long press as handled, so the list does not
                            // also deliver a normal click for it.
                            return true;
                        }
                    });
                } catch (JSONException e) {
                    // A malformed reply is only logged. The progress dialog was already dismissed
                    // above, so this second dismiss closes the same instance again.
                    e.printStackTrace();
                    progressDialogFragment.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            // On a network or server error the user gets a retry prompt; answering yes calls inits
            // again, which shows a fresh progress dialog and sends a new request.
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.yes_no_dialog, null);
                builder.setView(dialogView);
                Button btn_positive = (Button) dialogView
                        .findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView
                        .findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView
                        .findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView
                        .findViewById(R.id.dialog_tv);
                tvTitle.setText("Error");
                tvContent.setText("Terjadi kesalahan saat mengambil data, tekan yes untuk mengulangi ?");
                final AlertDialog dialog = builder.create();

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Yes button clicked: retry
                        dialog.cancel();
                        inits();
                    }
                });

                btn_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // No button clicked
                        dialog.cancel();
                    }
                });

                dialog.show();
                // Dismissed after the retry dialog is shown, so the progress dialog does not stay
                // over the error prompt.
                progressDialogFragment.dismiss();

            }
        }) {

            /**
             * Form parameters sent with the request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the subtitle is read
                // then, not when inits ran; the server receives it under the key "nomor".
                params.put("nomor", ((RealisasiActivity) getActivity()).getSubTitle());
                return params;
            }

        };

        // Queued asynchronously; inits returns at once, and the list is filled only when the
        // listener runs.
        App.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Asks the server to create a bon for the current job and user. On success it shows the
     * server's message and opens DtlBon with the number and job returned in the reply. On failure
     * it shows only the message.
     */
    public void createBon() {
        progressDialogFragment = new ProgressDialogFragment("Buat Bon Baru");
        progressDialogFragment.show(getFragmentManager(), "daftar_bon");
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                Constants.METHOD_CREATE_BON, null, new Response.Listener<JSONObject>() {

            public void onResponse(
                    JSONObject response) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                progressDialogFragment.dismiss();
                try {
                    progressDialogFragment.dismiss();

                    // All four fields must be present in the reply. A missing one throws
                    // JSONException before the success flag is checked, so nothing is shown and no
                    // screen is opened.
                    String nomor = response.getString("nomor");
                    String spk = response.getString("spk");
                    boolean success = response.getBoolean("success");
                    String msg = response.getString("msg");
                    // Both branches show the server's msg text; only a true success also opens the
                    // detail screen.
                    if (success) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        // The new bon opens with the nomor and spk returned by the server rather
                        // than with local values.
                        Intent intent = new Intent(getActivity(), DtlBon.class);
                        intent.putExtra("nomor", nomor);
                        intent.putExtra("spk", spk);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialogFragment.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.yes_no_dialog, null);
                builder.setView(dialogView);
                Button btn_positive = (Button) dialogView
                        .findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView
                        .findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView
                        .findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView
                        .findViewById(R.id.dialog_tv);
                tvTitle.setText("Error");
                tvContent.setText("Terjadi kesalahan saat mengambil data, tekan yes untuk mengulangi ?");
                final AlertDialog dialog = builder.create();

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Yes button clicked: retry
                        dialog.cancel();
                        // The retry repeats the whole create call, including a new progress
                        // dialog.
                        createBon();
                    }
                });

                btn_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // No button clicked
                        dialog.cancel();
                    }
                });

                dialog.show();
                progressDialogFragment.dismiss();
            }
        }) {

            /**
             * Form parameters sent with the request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("spk", ((RealisasiActivity) getActivity()).getSubTitle());
                // The logged-in user's name goes to the server as "petugas", beside the job number
                // taken from the host subtitle.
                params.put("petugas", App.getInstance().getUsername());
                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Same flow as createBon, but the server builds a return bon from the given bon number; the
     * reply is handled identically and opens the returned bon in DtlBon.
     */
    public void createBonRetur(final String bon) {
        progressDialogFragment = new ProgressDialogFragment("Buat Bon Retur..");
        progressDialogFragment.show(getFragmentManager(), "daftar_bon");
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                Constants.METHOD_CREATE_BON_RETUR, null, new Response.Listener<JSONObject>() {

            public void onResponse(
                    JSONObject response) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                progressDialogFragment.dismiss();
                try {
                    progressDialogFragment.dismiss();

                    String nomor = response.getString("nomor");
                    String spk = response.getString("spk");
                    boolean success = response.getBoolean("success");
                    String msg = response.getString("msg");
                    if (success) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), DtlBon.class);
                        intent.putExtra("nomor", nomor);
                        intent.putExtra("spk", spk);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialogFragment.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.yes_no_dialog, null);
                builder.setView(dialogView);
                Button btn_positive = (Button) dialogView
                        .findViewById(R.id.setuju_keluar);
                Button btn_negative = (Button) dialogView
                        .findViewById(R.id.tdk_setuju_keluar);

                TextView tvTitle = (TextView) dialogView
                        .findViewById(R.id.dialog_titile);
                TextView tvContent = (TextView) dialogView
                        .findViewById(R.id.dialog_tv);
                tvTitle.setText("Error");
                tvContent.setText("Terjadi kesalahan saat mengambil data, tekan yes untuk mengulangi ?");
                final AlertDialog dialog = builder.create();

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Yes button clicked: retry
                        dialog.cancel();
                        // The retry reuses the captured number, so the same source bon is
                        // submitted again.
                        createBonRetur(bon);
                    }
                });

                btn_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // No button clicked
                        dialog.cancel();
                    }
                });

                dialog.show();
                progressDialogFragment.dismiss();
            }
        }) {

            /**
             * Form parameters sent with the request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The source bon travels as "nomor", while the job, again taken from the subtitle,
                // travels as "spk".
                params.put("nomor", bon);
                params.put("spk", ((RealisasiActivity) getActivity()).getSubTitle());
                params.put("petugas", App.getInstance().getUsername());
                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * This covers the case where the fragment becomes visible while it is already resumed; a
     * fragment that is resumed but not shown does not load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed: visible alone could run inits before the view and list
        // exist, and resumed alone would load pages the user cannot see.
        if (isVisibleToUser && isResumed()) {
            inits();
        }
    }

    /**
     * This covers the case where the fragment resumes while already visible; together with
     * setUserVisibleHint it starts the load for whichever of the two conditions becomes true last.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            inits();
        }
    }

    /**
     * Deletes one bon from a job, reports the server's message, and reloads the list. Unlike the
     * other server methods it has no retry dialog and uses its own progress tag.
     */
    public void hapusBon(final String nomor, final String spk) {

        // making fresh volley request and getting json
        progressDialogFragment = new ProgressDialogFragment("Hapus Bon");
        progressDialogFragment.show(getFragmentManager(), "hapus_bon");
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                Constants.METHOD_HAPUS_BON, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                try {
                    progressDialogFragment.dismiss();
                    // The flag is read but not acted on. Its only effect is that a reply without
                    // it throws, which skips the toast and the reload.
                    response.getBoolean("success");
                    String msg = response.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    // Reloads the list whatever the flag says, so the list reflects the server's
                    // state after the attempt.
                    inits();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialogFragment.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return; // the screen has gone meanwhile
                // Errors show only the error's text in a toast; there is no retry, and the list is
                // not reloaded.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialogFragment.dismiss();
            }
        }) {

            /**
             * Form parameters sent with the request
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values were captured by the long-press handler, so the request does not
                // depend on the list or the subtitle at send time.
                params.put("nomor", nomor);
                params.put("spk", spk);

                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
}
