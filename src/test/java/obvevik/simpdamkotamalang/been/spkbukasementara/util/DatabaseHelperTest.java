/*
 * Tests DatabaseHelper on Robolectric's SQLite, signed in as officer A1 through App's username,
 * which the queries filter on. Helpers insert an SPK by download, save a realisation and record an
 * upload outcome. The tests read getSPK with 0 for pending, 1 for realised but not uploaded, and 2
 * for both. They also read getSPKByNomor and the realisation-type master table.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.MasterRealisasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void signIn() {
        // The username must be set before any query, since lists are filtered by the officer.
        App.getInstance().setUsername("A1");
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private void download(String nomor, String petugas, String tgl) {
        SPK spk = new SPK();
        spk.setNomor(nomor);
        spk.setPetugas(petugas);
        spk.setTgl(tgl);
        spk.setLatitude(-7.9);
        spk.setLongitude(112.6);
        db.downloadSPK(spk);
    }

    /**
     * Saving must succeed for an SPK that has a nomor; the last test shows it fails without one.
     */
    private void realise(String nomor, int jenis) {
        SPK spk = new SPK();
        spk.setNomor(nomor);
        spk.setJenis_realisasi(jenis);
        spk.setKet_realisasi("ok");
        assertTrue(db.simpanRealisasiSPK(spk));
    }

    /**
     * isupload 1 marks an SPK as sent; 0 with a status message records a failed send.
     */
    private void upload(String nomor, int isupload, String status) {
        SPK spk = new SPK();
        spk.setNomor(nomor);
        spk.setIsupload(isupload);
        spk.setUploadStatus(status);
        db.uploadRealisasi(spk);
    }

    private static List<String> nomor(List<SPK> list) {
        List<String> out = new ArrayList<>();
        for (SPK spk : list) out.add(spk.getNomor());
        return out;
    }

    /** P pending, R realised, U realised and uploaded. */
    private void pendingRealisedUploaded() {
        download("P", "A1", "2026-12-02");
        download("R", "A1", "2026-12-01");
        download("U", "A1", "2026-12-03");
        realise("R", 1);
        realise("U", 1);
        upload("U", 1, "");
    }

    @Test
    public void listsSplitByRealisationHideUploadedAndOtherOfficers() {
        pendingRealisedUploaded();
        // Another officer's rows, including one that reuses nomor P, must not appear in A1's
        // lists.
        download("X", "B2", "2026-12-01");
        download("P", "B2", "2026-12-09");
        assertEquals("[P]", nomor(db.getSPK(0)).toString());
        assertEquals("[R]", nomor(db.getSPK(1)).toString());
        // U, realised and uploaded, is hidden from all three lists.
        assertEquals("[P, R]", nomor(db.getSPK(2)).toString());
        // Lookup by nomor is filtered by officer too, so B2's X is not found.
        assertTrue(db.getSPKByNomor("X").isEmpty());
    }

    @Test
    public void refreshKeepsRealisedWorkNotYetUploaded() {
        pendingRealisedUploaded();
        download("F", "A1", "2026-12-04");
        realise("F", 1);
        // The server refused F, so it stays realised with that message.
        upload("F", 0, "SPK tidak ditemukan");
        // deleteSPK clears pending and uploaded rows, P and U here, but keeps R and F, which still
        // await upload.
        db.deleteSPK();
        assertEquals("[R, F]", nomor(db.getSPK(2)).toString());
        // Index 1 is F; its failure message survives the refresh.
        assertEquals("SPK tidak ditemukan", db.getSPK(1).get(1).getUploadStatus());
    }

    @Test
    public void spkByNomorNamesItsRealisationTypeWhenKnown() {
        MasterRealisasi type = new MasterRealisasi();
        type.setId(2);
        type.setJenis_relisasi("Buka Normal");
        type.setStatus(1);
        db.downloadMasterRealisasi(type);
        download("R", "A1", "2026-12-01");
        download("Q", "A1", "2026-12-01");
        realise("R", 2);
        // Type 7 has no master row, so its name is null while the SPK is still returned.
        realise("Q", 7);
        assertEquals("Buka Normal", db.getSPKByNomor("R").get(0).getKet_jenis_realisasi());
        assertNull(db.getSPKByNomor("Q").get(0).getKet_jenis_realisasi());
        // A date stored as 2026-12-01 comes back as 01-12-2026.
        assertEquals("01-12-2026", db.getSPKByNomor("Q").get(0).getTgl());
        // The argument filters by status: the one type has status 1, so none has status 0.
        assertEquals(1, db.getMasterRealisasi(1).size());
        assertTrue(db.getMasterRealisasi(0).isEmpty());
        assertFalse(db.simpanRealisasiSPK(new SPK()));
    }
}
