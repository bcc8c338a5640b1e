/*
 * Drives DtlBon and ItemBonDtlActivity against the stub server from StubServerTest. The tests
 * check bon saving, item deletion, return bons and the item form's validation. Each activity is
 * built through Robolectric with nomor and spk extras, the tests wait until its data has loaded,
 * and results are read back from the server's tables through server.table.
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BonTest extends StubServerTest {
    /**
     * The escapes leave single backslashes in the value sent as spk.
     */
    private static final String SPK = "BS\\002\\2026";

    private DtlBon detail(String nomor) throws Exception {
        Intent intent = new Intent().putExtra("nomor", nomor).putExtra("spk", SPK);
        final DtlBon bon = Robolectric.buildActivity(DtlBon.class, intent).setup().get();
        final ListView items = (ListView) bon.findViewById(R.id.listDetailBonBaru);
        // Waits until the list has an adapter, taken as the sign that the bon's items have loaded.
        waitFor(() -> items.getAdapter() != null);
        return bon;
    }

    private String qty(String bon, String kode) {
        // Scans the stub itembon table for the row with this bon and kode and returns its qty, or
        // null when no row matches.
        for (Map<String, String> item : server.table("itembon")) {
            if (item.get("bon").equals(bon) && item.get("kode").equals(kode)) return item.get("qty");
        }
        return null;
    }

    @Test
    public void detailSavesTheBonDeletesItemsAndAddsThem() throws Exception {
        DtlBon bon = detail("BB0002");
        final ListView items = (ListView) bon.findViewById(R.id.listDetailBonBaru);
        // Starts from the single item the stub holds for BB0002.
        assertEquals(1, items.getAdapter().getCount());
        bon.findViewById(R.id.btn_tambah_item).performClick();
        answer(true);
        Intent add = shadowOf(bon).getNextStartedActivity();
        assertEquals(ItemBonDtlActivity.class.getName(), add.getComponent().getClassName());
        // Adding opens the item form in new-item mode, with edit set to "0".
        assertEquals("0", add.getStringExtra("edit"));
        bon.onOptionsItemSelected(new RoboMenuItem(R.id.action_simpanitembon));
        answer(true);
        waitForToast("Bon BB0002 tersimpan");
        assertTrue(bon.isFinishing());
        // Saving changes stock row 1 to 4, so the save reaches the stock table as well as the bon.
        assertEquals("4", server.table("stock").get(1).get("stock"));

        bon = detail("BB0002");
        final ListView again = (ListView) bon.findViewById(R.id.listDetailBonBaru);
        // Long-pressing row 0 removes the only item, after which the list empties.
        again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
        answer(true);
        waitForToast("Item dihapus");
        waitFor(() -> again.getAdapter().getCount() == 0);
        bon.onOptionsItemSelected(new RoboMenuItem(R.id.action_simpanitembon));
        answer(true);
        // Saving a bon with no items is refused with this message.
        waitForToast("Bon belum memiliki item");
    }

    @Test
    public void returnBonTakesNoNewItems() throws Exception {
        // Renumbering the stub bon and its item to RB0002 is enough to hide the add button, which
        // BB0002 shows in the first test.
        server.table("bon").get(1).put("nomor", "RB0002");
        server.table("itembon").get(1).put("bon", "RB0002");
        assertEquals(View.GONE, detail("RB0002").findViewById(R.id.btn_tambah_item).getVisibility());
    }

    private ItemBonDtlActivity item(Intent intent) throws Exception {
        // Every item form is opened for bon BB0002 under the same SPK.
        final ItemBonDtlActivity item = Robolectric.buildActivity(ItemBonDtlActivity.class,
                intent.putExtra("nomor", "BB0002").putExtra("spk", SPK)).setup().get();
        return item;
    }

    /**
     * Sets the quantity and presses save; the toast that follows tells which check stopped it.
     */
    private void save(ItemBonDtlActivity item, String qty) {
        ((EditText) item.findViewById(R.id.etQtyBarang)).setText(qty);
        item.findViewById(R.id.btn_simpanItem).performClick();
    }

    @Test
    public void newItemIsChosenFromStockAndCheckedAgainstIt() throws Exception {
        ItemBonDtlActivity item = item(new Intent().putExtra("edit", "0"));
        final AutoCompleteTextView pilih = (AutoCompleteTextView) item.findViewById(R.id.pilihKodeBarang);
        waitFor(() -> pilih.getAdapter() != null);
        save(item, "1");
        // Saving before any item is chosen is refused first.
        assertEquals("Item bon belum dipilih", ShadowToast.getTextOfLatestToast());
        // Passing a ListView that carries the picker's adapter lets the click listener find the
        // first entry, PP01, at position 0.
        ListView dropDown = new ListView(item);
        dropDown.setAdapter(pilih.getAdapter());
        pilih.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("PP01", pilih.getText().toString());
        save(item, "");
        // Checks run in this order: item chosen, quantity filled, then quantity within stock.
        assertEquals("Jumlah Item belum diisi", ShadowToast.getTextOfLatestToast());
        save(item, "21");
        // 21 is more than the stub stock for PP01, while the 3 below is within it.
        assertEquals("Permintaan Barang melebih Stock", ShadowToast.getTextOfLatestToast());
        save(item, "3");
        waitForToast("Item Pipa PVC tersimpan");
        assertTrue(item.isFinishing());
        // The new item is stored on BB0002 with its quantity as a string.
        assertEquals("3", qty("BB0002", "PP01"));
    }

    @Test
    public void itemOfTheBonIsEdited() throws Exception {
        // Edit mode gets the item's fields as extras instead of from the picker, stock 5 among
        // them, so 2 passes the stock check.
        ItemBonDtlActivity item = item(new Intent().putExtra("edit", "1").putExtra("kode", "KR01").putExtra("nama", "Kran")
                .putExtra("qty", "1").putExtra("stock", "5").putExtra("status", "1").putExtra("satuan", "buah"));
        save(item, "2");
        waitForToast("Item Kran tersimpan");
        // The stored qty of KR01 becomes 2.
        assertEquals("2", qty("BB0002", "KR01"));
    }
}
