/*
 * Checks that the search filters of CustomListAdapter and OrderAdapter match any shown field
 * regardless of case, that an empty query restores every row, and that a null field does not break
 * filtering. The Robolectric activity serves only as the Context the adapters need.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.Adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvevik.simpdamkotamalang.been.spkbukasementara.model.OrderBs;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search boxes of the SPK and order lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * Derives several fields from nomor, so spk("B", ...) gets 10B, Nama B and Desa B, which the
     * queries below hit.
     */
    private static SPK spk(String nomor, String alamat, String slag, String meter, String tutup) {
        return new SPK(nomor, "10" + nomor, "2026-12-01", "Nama " + nomor, alamat, "01", "02", meter, slag, "A1", 0, 0, 0,
                null, null, "Desa " + nomor, tutup, null, 0, 0, 0, 0, null, 0, null, "0811", "Hadi", "0822");
    }

    @Test
    public void spkListMatchesAnyShownFieldIgnoringCase() {
        List<SPK> shown = new ArrayList<>(Arrays.asList(spk("A", "Jl. Ijen", "S-1", "Analog", "Tutup 1"),
                spk("B", "Jl. Kawi", "S-2", "Digital", "Tutup 2")));
        CustomListAdapter adapter = new CustomListAdapter(activity, shown);
        // Paired by index with counts: each query should match exactly one of the two SPKs,
        // through alamat, slag, meter, desa, tutup, the field built as 10 plus nomor, or the name.
        // zzz matches none.
        String[] queries = {"IJEN", "s-2", "digital", "desa a", "tutup 2", "10b", "nama a", "zzz"};
        int[] counts = {1, 1, 1, 1, 1, 1, 1, 0};
        for (int i = 0; i < queries.length; i++) {
            adapter.filter(queries[i]);
            // The query is the assertion message, so a failure names the query that miscounted.
            assertEquals(queries[i], counts[i], adapter.getCount());
        }
        adapter.filter("");
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void orderListMatchesOfficerAndDesaAndSurvivesAMissingField() {
        ArrayList<OrderBs> shown = new ArrayList<>(Arrays.asList(
                new OrderBs("O1", "2026-12-01", "1001", "Ahmad", "Jl. Ijen", "Klojen", "0811", "2026-12-02", "Budi", "19800101", "Tutup"),
                new OrderBs("O2", "2026-12-01", "1002", "Dewi", "Jl. Kawi", "Bareng", "0812", "", "", "", "Tutup")));
        OrderAdapter adapter = new OrderAdapter(activity, shown);
        // Matches only through the petugas field of O1.
        adapter.filter("budi");
        assertEquals(1, adapter.getCount());
        adapter.filter("BARENG");
        // Matches O2 through its desa, so the single remaining row is O2.
        assertEquals("O2", ((OrderBs) adapter.getItem(0)).getNomor());
        adapter.filter("");
        assertEquals(2, adapter.getCount());
        // O2 now has a null petugas; filtering must still work and find O1 by name.
        shown.get(1).setPetugas(null);
        adapter.filter("ahmad");
        assertEquals(1, adapter.getCount());
    }
}
