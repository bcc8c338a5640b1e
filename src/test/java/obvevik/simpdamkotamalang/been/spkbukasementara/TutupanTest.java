/*
 * Checks the two closure screens against the stub server. FotoTSActivity should show its photo
 * layout with a drawable for nosal 1001 and its error layout for 1002. LokasiTSActivity should
 * place one marker at zoom 15 for 1001 and show its error layout for 1003. In each case the first
 * ts row is then moved to the missing nosal and reload is clicked. The normal layout must then
 * appear, which shows that reload fetches again.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The closure (TS) of a connection: its photo and its location, from the realisation form. */
public class TutupanTest extends StubServerTest {
    @Test
    public void closurePhotoLoadsOrShowsTheErrorWithReload() throws Exception {
        final FotoTSActivity foto = Robolectric.buildActivity(FotoTSActivity.class, new Intent().putExtra("nosal", "1001")).setup().get();
        waitFor(() -> {
            Drawable shown = ((ImageView) foto.findViewById(R.id.detail_image)).getDrawable();
            // Both must hold: a visible layout with no drawable yet would mean the image has not
            // arrived.
            return foto.findViewById(R.id.layoutFotoTS).getVisibility() == View.VISIBLE && shown != null;
        });
        final FotoTSActivity missing = Robolectric.buildActivity(FotoTSActivity.class, new Intent().putExtra("nosal", "1002")).setup().get();
        waitFor(() -> missing.findViewById(R.id.layoutErrorFotoTS).getVisibility() == View.VISIBLE);
        // Edits the in-memory row, so the next request for 1002 finds the record.
        server.table("ts").get(0).put("nosal", "1002");
        missing.findViewById(R.id.btnFotoTS).performClick();
        waitFor(() -> missing.findViewById(R.id.layoutFotoTS).getVisibility() == View.VISIBLE);
    }

    @Test
    public void closureLocationIsMarkedOrShowsTheErrorWithReload() throws Exception {
        final LokasiTSActivity lokasi = Robolectric.buildActivity(LokasiTSActivity.class, new Intent().putExtra("nosal", "1001")).setup().get();
        // The maps stub keeps markers and the camera instead of drawing, so the test reads back
        // what the activity set.
        final GoogleMap map = ((MapFragment) lokasi.getFragmentManager().findFragmentById(R.id.lokasi_spk)).getMap();
        waitFor(() -> map.getMarkers().size() == 1);
        // Only latitude is checked, with a tolerance of 1e-9 for double rounding.
        assertEquals(-7.9702, map.getMarkers().get(0).getOptions().getPosition().latitude, 1e-9);
        // getCamera is the last moveCamera update, so this is the zoom the activity chose.
        assertEquals(15f, map.getCamera().zoom, 0);
        final LokasiTSActivity missing = Robolectric.buildActivity(LokasiTSActivity.class, new Intent().putExtra("nosal", "1003")).setup().get();
        waitFor(() -> missing.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        server.table("ts").get(0).put("nosal", "1003");
        missing.findViewById(R.id.btnReload).performClick();
        waitFor(() -> missing.findViewById(R.id.MapLayout).getVisibility() == View.VISIBLE);
    }
}
