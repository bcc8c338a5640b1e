/*
 * Drives the bill search and the info page against the bs_api stub server started by
 * StubServerTest. A nosal is typed, the button clicked, and waitFor runs the looper until the
 * answer shows. The tests check the name, the list of periods and a total that adds stamp duty per
 * period. They also check that a second search replaces the first and that unknown or malformed
 * numbers are refused. The last test checks that the info page loads, for the current month, a URL
 * that the stub server really serves.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TagihanInfoTest extends StubServerTest {
    /**
     * Builds a fresh activity on every call and clicks without waiting, so callers must use
     * waitFor or waitForToast before reading any server result.
     */
    private TagihanActivity search(String nosal) {
        TagihanActivity activity = Robolectric.buildActivity(TagihanActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nosalTagihan)).setText(nosal);
        activity.findViewById(R.id.btnTagihan).performClick();
        return activity;
    }

    @Test
    public void billsShowEachPeriodAndTheTotalWithStampDuty() throws Exception {
        final TagihanActivity activity = search("1001");
        waitFor(() -> activity.findViewById(R.id.resultTagihan).getVisibility() == View.VISIBLE);
        assertEquals("Ahmad Fauzi", ((TextView) activity.findViewById(R.id.txtNamaTagihan)).getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.listTagihan)).getAdapter().getCount());
        // 150.000 + (300.000 + 3.000) + (1.200.000 + 6.000)
        assertEquals("Rp.1.659.000,00", ((TextView) activity.findViewById(R.id.txtTotalTagihan)).getText().toString());
        // A paid-up connection next: its own empty list and total, not the previous one's
        ((EditText) activity.findViewById(R.id.nosalTagihan)).setText("1002");
        activity.findViewById(R.id.btnTagihan).performClick();
        // This waits on the name, not on visibility, because the result panel is still visible
        // from the first search.
        waitFor(() -> ((TextView) activity.findViewById(R.id.txtNamaTagihan)).getText().toString().equals("Dewi Lestari"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listTagihan)).getAdapter().getCount());
        assertEquals("Rp.0,00", ((TextView) activity.findViewById(R.id.txtTotalTagihan)).getText().toString());
    }

    @Test
    public void stampDutyStartsAbove250000AndDoublesAboveAMillion() throws Exception {
        // Each value sits on or just past one of the two thresholds, so each of the three duty
        // levels is hit.
        long[] totals = {250000, 250001, 1000000, 1000001};
        for (long total : totals) {
            Map<String, String> row = new HashMap<>();
            row.put("nosal", "1002");
            // The period is built from the total so each row is distinct, for example 2026250000
            // and 2026250001.
            row.put("periode", "2026" + total);
            row.put("total", String.valueOf(total));
            // The rows go into the live table, which is reloaded from the data file before each
            // test, so they do not reach other tests.
            server.table("tagihan").add(row);
        }
        final TagihanActivity activity = search("1002");
        waitFor(() -> activity.findViewById(R.id.resultTagihan).getVisibility() == View.VISIBLE);
        // 250.000 + 0, 250.001 + 3.000, 1.000.000 + 3.000, 1.000.001 + 6.000
        assertEquals("Rp.2.512.002,00", ((TextView) activity.findViewById(R.id.txtTotalTagihan)).getText().toString());
    }

    @Test
    public void unknownOrInvalidConnectionIsRefused() throws Exception {
        TagihanActivity activity = search("9999");
        // An unknown nosal gives a toast and leaves the result panel hidden.
        waitForToast("Tagihan tidak ditemukan");
        assertEquals(View.GONE, activity.findViewById(R.id.resultTagihan).getVisibility());
        // No waiting here: a space or an empty field is expected to set the field error on click,
        // before any request.
        activity = search("10 01");
        assertEquals("Karakter tidak sesuai", ((EditText) activity.findViewById(R.id.nosalTagihan)).getError().toString());
        activity = search("");
        assertEquals("Nosal harus diisi", ((EditText) activity.findViewById(R.id.nosalTagihan)).getError().toString());
    }

    @Test
    public void infoPageOfOneOfTheLastThreeMonths() throws Exception {
        InfoBSActivity activity = Robolectric.buildActivity(InfoBSActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nosalInfoBS)).setText("1001");
        activity.findViewById(R.id.btnInfoBS).performClick();
        // Picks the first entry of the month list, expected to be the current month.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Uses the device clock at run time as six digits, year then month, matching the last part
        // of the URL.
        String periode = new SimpleDateFormat("yyyyMM").format(new Date());
        String url = shadowOf((WebView) activity.findViewById(R.id.wvInfoBS)).getLastLoadedUrl();
        assertEquals(Constants.METHOD_INFO_BS + "1001/" + periode, url);
        // Fetches the URL for real, so METHOD_INFO_BS must point at the stub server. The \A
        // delimiter makes the whole page one token.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Ahmad Fauzi"));
        }
    }
}
