/*
 * Robolectric tests for the order list and the SPK assignment screen, run against the stub server.
 * order finds a row in the server's order table by number, so a test can check what the screen
 * changed there. spk builds SPKActivity with a number, nosal, officer id and officer name as
 * intent extras. The tests cover searching and reloading the list, assigning an officer to a free
 * order, and cancelling an order that already has an officer.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import obvevik.simpdamkotamalang.been.spkbukasementara.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends StubServerTest {
    /**
     * An order with no officer assigned, which the list opens with an empty petugas_id.
     */
    private static final String FREE = "BS\\004\\2026";

    private Map<String, String> order(String nomor) {
        // Returns the first row whose nomor matches, or null when no row does.
        for (Map<String, String> order : server.table("order")) if (order.get("nomor").equals(nomor)) return order;
        return null;
    }

    @Test
    public void orderListSearchesAndOpensTheAssignment() throws Exception {
        ActivityController<DaftarOrderActivity> controller = Robolectric.buildActivity(DaftarOrderActivity.class).setup();
        DaftarOrderActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.listOrder);
        // The list fills from the server in the background. The stub data holds four orders.
        waitFor(() -> list.getAdapter().getCount() == 4);
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("siti");
        // The search narrows the list to one row for "siti", two for "budi", and to the free order
        // for "bromo".
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("budi");
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("bromo");
        list.performItemClick(null, 0, 0);
        Intent spk = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPKActivity.class.getName(), spk.getComponent().getClassName());
        assertEquals(FREE, spk.getStringExtra("nomor"));
        // The free order opens the assignment screen with an empty officer id.
        assertEquals("", spk.getStringExtra("petugas_id"));
        assertEquals("2026-11-26 Tutup Sementara", spk.getStringExtra("tutupan"));
        // Back on the list, the reloaded orders keep the search
        final Object before = list.getAdapter();
        // Pausing and resuming makes the screen reload its orders into a new adapter. Comparing
        // against the adapter saved above tells when the reload has landed.
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
    }

    private SPKActivity spk(String nomor, String petugasId, String petugas) {
        Intent intent = new Intent().putExtra("nomor", nomor).putExtra("nosal", "1004")
                .putExtra("petugas_id", petugasId).putExtra("petugas", petugas);
        return Robolectric.buildActivity(SPKActivity.class, intent).setup().get();
    }

    @Test
    public void assigningAnOfficerMakesTheOrderTheirSpk() throws Exception {
        SPKActivity activity = spk(FREE, "", "");
        final AutoCompleteTextView petugas = (AutoCompleteTextView) activity.findViewById(R.id.petugasBS);
        // The officer picker's adapter arrives from the server. Pressing btn_spk before choosing
        // anyone only shows a warning.
        waitFor(() -> petugas.getAdapter() != null);
        activity.findViewById(R.id.btn_spk).performClick();
        assertEquals("Petugas Buka Sementara belum dipilih !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, petugas.getAdapter().getCount());
        // A ListView that wraps the picker's adapter is passed as the parent of the click.
        // Position 1 is the officer the toast below names.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(petugas.getAdapter());
        petugas.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        activity.findViewById(R.id.btn_spk).performClick();
        // Saving closes the screen. Downloading as 19850505 afterwards yields two SPKs for that
        // officer.
        waitForToast("SPK " + FREE + " untuk Siti Aminah");
        assertTrue(activity.isFinishing());
        download("19850505");
        assertEquals(2, new DatabaseHelper(activity).getSPK(0).size());
    }

    @Test
    public void assignedSpkCanOnlyBeCancelled() throws Exception {
        // BS\003\2026 already has an officer, so the assign button is hidden and only cancelling
        // is offered. Confirming the cancel sets the order's petugas_id on the server to an empty
        // string.
        SPKActivity activity = spk("BS\\003\\2026", "19850505", "Siti Aminah");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_spk).getVisibility());
        activity.findViewById(R.id.btn_hapus).performClick();
        answer(true);
        waitForToast("SPK BS\\003\\2026 dibatalkan");
        assertEquals("", order("BS\\003\\2026").get("petugas_id"));
    }
}
