/*
 * Keeps a local SQLite copy of work orders (SPK rows), their field results, and two lookup lists
 * (realization types and documents), scoped to the logged-in user. Rows enter through downloadSPK,
 * downloadMasterRealisasi and downloadDokumen. simpanRealisasiSPK then records field results with
 * a timestamp, and uploadRealisasi records the upload outcome. The tgl_realisasi and isupload
 * columns decide which list getSPK returns and which rows deleteSPK clears. Each public method
 * opens the database itself and calls closeDB before returning, so callers hold no open handle
 * between calls.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import obvevik.simpdamkotamalang.been.spkbukasementara.app.App;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.Dokumen;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.MasterRealisasi;
import obvevik.simpdamkotamalang.been.spkbukasementara.model.SPK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG = "DatabaseHelper";
    /**
     * Raising this value triggers onUpgrade, which drops and recreates all four tables.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "obveVikDB";
    private static final String TABLE_SPK = "SPK_BS";
    private static final String TABLE_DOKUMEN = "DOKUMEN_BS";
    private static final String TABLE_REALISASI = "MREALISASI_BS";
    private static final String TABLE_REALISASI_DOKUMEN = "REALISASI_DOKUMEN_BS";

    private static final String KEY_NOMOR = "nomor";
    private static final String KEY_TGL = "tgl";
    private static final String KEY_NOSAL = "nosal";
    private static final String KEY_NAMA = "nama";
    private static final String KEY_ALAMAT = "alamat";
    private static final String KEY_RT = "rt";
    private static final String KEY_RW = "rw";
    private static final String KEY_DESA = "desa";
    private static final String KEY_METER = "meter";
    private static final String KEY_SLAG = "slag";
    private static final String KEY_PEL_LATITUDE = "pel_latitude";
    private static final String KEY_PEL_LONGITUDE = "pel_longitude";
    private static final String KEY_TUTUP = "tutup";
    private static final String KEY_TGL_REALISASI = "tgl_realisasi";
    private static final String KEY_ISREALISASI = "isrealisasi";
    private static final String KEY_JENIS_REALISASI = "jenis_realisasi";
    private static final String KEY_KET_REALISASI = "ket_realisasi";
    private static final String KEY_REAL_LATITUDE = "real_latitude";
    private static final String KEY_REAL_LONGITUDE = "real_longitude";
    private static final String KEY_REAL_ACCURACY = "real_accuracy";
    private static final String KEY_SEGEL = "segel";
    private static final String KEY_PETUGAS = "petugas";
    private static final String KEY_ISUPLOAD = "isupload";
    private static final String KEY_UPLOADSTATUS = "upload_status";
    private static final String KEY_TELP = "telp";
    private static final String KEY_PETUGAS_TS = "petugas_ts";
    private static final String KEY_TELP_PETUGAS_TS = "telp_petugas_ts";
    private static final String KEY_ID = "id";
    private static final String KEY_REALISASI = "realisasi";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DOKUMEN = "dokumen";
    private static final String KEY_PATH = "dokumen";

    // Table Create Statements
    private static final String CREATE_TABLE_SPK_BS = "CREATE TABLE "
            + TABLE_SPK + "("
            + KEY_NOMOR + " TEXT PRIMARY KEY ,"
            + KEY_TGL + " DATETIME ,"
            + KEY_NOSAL + " TEXT ,"
            + KEY_NAMA + " TEXT ,"
            + KEY_ALAMAT + " TEXT ,"
            + KEY_RT + " TEXT ,"
            + KEY_RW + " TEXT ,"
            + KEY_DESA + " TEXT,"
            + KEY_METER + " TEXT ,"
            + KEY_SLAG + " TEXT ,"
            + KEY_PEL_LATITUDE + " TEXT,"
            + KEY_PEL_LONGITUDE + " TEXT,"
            + KEY_TUTUP + " TEXT,"
            + KEY_TGL_REALISASI + " DATETIME ,"
            + KEY_ISREALISASI + " INTEGER ,"
            + KEY_JENIS_REALISASI + " INTEGER ,"
            + KEY_KET_REALISASI + " TEXT ,"
            + KEY_REAL_LATITUDE + " VARCHAR ,"
            + KEY_REAL_LONGITUDE + " VARCHAR ,"
            + KEY_REAL_ACCURACY + " VARCHAR ,"
            + KEY_SEGEL + " TEXT ,"
            + KEY_PETUGAS + " TEXT ,"
            + KEY_ISUPLOAD + " INTEGER ,"
            + KEY_UPLOADSTATUS + " TEXT , "
            + KEY_TELP + " TEXT, "
            + KEY_PETUGAS_TS + " TEXT, "
            + KEY_TELP_PETUGAS_TS + " TEXT,"
            + "UNIQUE (" + KEY_NOMOR + ") ON CONFLICT IGNORE"
            + ")";

    /**
     * Realization types. The status column is the filter in getMasterRealisasi. The id column is
     * what an SPK row stores in jenis_realisasi and what getSPKByNomor joins on.
     */
    private static final String CREATE_TABLE_MREALISASI_BS = "CREATE TABLE "
            + TABLE_REALISASI + "("
            + KEY_ID + " INTEGER PRIMARY KEY ,"
            + KEY_REALISASI + " TEXT ,"
            + KEY_STATUS + " INTEGER ,"
            + "UNIQUE (" + KEY_ID + ") ON CONFLICT IGNORE"
            + ")";

    private static final String CREATE_TABLE_DOKUMEN = "CREATE TABLE "
            + TABLE_DOKUMEN + "("
            + KEY_ID + " INTEGER PRIMARY KEY ,"
            + KEY_DOKUMEN + " TEXT ,"
            + "UNIQUE (" + KEY_ID + ") ON CONFLICT IGNORE"
            + ")";

    /**
     * The unique nomor allows at most one document id per SPK nomor; later inserts for the same
     * nomor are ignored.
     */
    private static final String CREATE_TABLE_REALISASI_DOKUMEN = "CREATE TABLE "
            + TABLE_REALISASI_DOKUMEN + "("
            + KEY_NOMOR + " TEXT  ,"
            + KEY_DOKUMEN + " INTEGER ,"
            + "UNIQUE (" + KEY_NOMOR + ") ON CONFLICT IGNORE"
            + ")";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SPK_BS);
        db.execSQL(CREATE_TABLE_MREALISASI_BS);
        db.execSQL(CREATE_TABLE_DOKUMEN);
        db.execSQL(CREATE_TABLE_REALISASI_DOKUMEN);
    }

    /**
     * Any version change drops and recreates every table, so all locally stored rows are lost,
     * including realizations not yet uploaded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REALISASI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOKUMEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REALISASI_DOKUMEN);
        // create new tables
        onCreate(db);
    }

    /**
     * Inserts a downloaded SPK only when its nomor is not stored yet, and returns true. An
     * existing row is left untouched, including any realization already saved, and false is
     * returned. Realization and upload columns are not set here, so a new row starts with
     * tgl_realisasi and isupload null and shows up in getSPK(0).
     */
    public boolean downloadSPK(SPK spk) {

        boolean cekdata = isExistsSPK(spk.getNomor());
        if (cekdata != true) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NOMOR, spk.getNomor());
            values.put(KEY_TGL, spk.getTgl());
            values.put(KEY_NOSAL, spk.getNosal());
            values.put(KEY_NAMA, spk.getNama());
            values.put(KEY_ALAMAT, spk.getAlamat());
            values.put(KEY_DESA, spk.getDesa());
            values.put(KEY_RT, spk.getRt());
            values.put(KEY_RW, spk.getRw());
            values.put(KEY_METER, spk.getMeter());
            values.put(KEY_SLAG, spk.getSlag());
            // Coordinates are stored as text and turned back into numbers with Double.parseDouble
            // in getSPK and getSPKByNomor.
            values.put(KEY_PEL_LATITUDE, String.valueOf(spk.getLatitude()));
            values.put(KEY_PEL_LONGITUDE, String.valueOf(spk.getLongitude()));
            values.put(KEY_PETUGAS, spk.getPetugas());
            values.put(KEY_TUTUP, spk.getRealisasi_tutup());
            values.put(KEY_PETUGAS_TS, spk.getPetugas_ts());
            values.put(KEY_TELP_PETUGAS_TS, spk.getTelp_petugas_ts());
            values.put(KEY_TELP, spk.getTelp());
            db.insert(TABLE_SPK, null, values);

            closeDB();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Updates only the realization columns of an existing row, and returns false if the nomor is
     * unknown. Setting tgl_realisasi to the current local time moves the row from the getSPK(0)
     * list to the getSPK(1) list.
     */
    public boolean simpanRealisasiSPK(SPK spk) {
        boolean cekdata = isExistsSPK(spk.getNomor());

        if (cekdata == true) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NOMOR, spk.getNomor());
            values.put(KEY_REAL_LATITUDE, String.valueOf(spk.getRealisasi_latitude()));
            values.put(KEY_REAL_LONGITUDE, String.valueOf(spk.getRealisasi_longitude()));
            values.put(KEY_JENIS_REALISASI, spk.getJenis_realisasi());
            values.put(KEY_KET_REALISASI, spk.getKet_realisasi());
            values.put(KEY_SEGEL, spk.getSegel());
            // Stored as yyyy-MM-dd HH:mm:ss; convertDate later keeps only the leading date part.
            values.put(KEY_TGL_REALISASI, getDateTime());
            values.put(KEY_ISREALISASI, spk.getIsBuka());
            values.put(KEY_REAL_ACCURACY, spk.getAccuracy());

            db.update(TABLE_SPK, values, KEY_NOMOR + "=?", new String[]{spk.getNomor()});
            closeDB();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Records the upload outcome for an existing nomor. Once isupload is nonzero, getSPK no longer
     * returns the row, and deleteSPK removes it when isupload is exactly 1.
     */
    public boolean uploadRealisasi(SPK spk) {
        boolean cekdata = isExistsSPK(spk.getNomor());

        if (cekdata == true) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NOMOR, spk.getNomor());
            values.put(KEY_UPLOADSTATUS, spk.getUploadStatus());
            values.put(KEY_ISUPLOAD, spk.getIsupload());

            db.update(TABLE_SPK, values, KEY_NOMOR + "=?", new String[]{spk.getNomor()});
            closeDB();

            return true;

        } else {
            return false;
        }

    }


    /**
     * Returns true when at least one row has this nomor. It is the guard used by the three write
     * methods above.
     */
    private boolean isExistsSPK(String nomor) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SPK + " where " + KEY_NOMOR + "=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(nomor)});
        int cn = c.getCount();
        c.close();
        if (cn >= 1) {
            return true; // sudah ada
        } else {
            return false;
        }

    }

    /**
     * Returns the current user's SPK rows that are not uploaded (isupload null or 0). jenis 0
     * selects rows with no tgl_realisasi, 1 selects rows with one, and any other value selects
     * both. Sorting by tgl_realisasi puts unrealized rows first, because SQLite orders nulls first
     * in ascending order; rows are then sorted by tgl.
     */
    public List<SPK> getSPK(int jenis) {
        List<SPK> daftarspk = new ArrayList<SPK>();
        String selectQuery = "";
        if (jenis == 0) {
            selectQuery = "SELECT  * FROM " + TABLE_SPK + " where " + KEY_PETUGAS + "=? and " + KEY_TGL_REALISASI + " is null and (" + KEY_ISUPLOAD + " is null or " + KEY_ISUPLOAD + "=0) order by " + KEY_TGL_REALISASI + "," + KEY_TGL + "";
        } else if (jenis == 1) {
            selectQuery = "SELECT  * FROM " + TABLE_SPK + " where " + KEY_PETUGAS + "=? and " + KEY_TGL_REALISASI + " is not null and (" + KEY_ISUPLOAD + " is null or " + KEY_ISUPLOAD + "=0) order by " + KEY_TGL_REALISASI + "," + KEY_TGL + "";
        } else {
            selectQuery = "SELECT  * FROM " + TABLE_SPK + " where " + KEY_PETUGAS + "=? and (" + KEY_ISUPLOAD + " is null or " + KEY_ISUPLOAD + "=0) order by " + KEY_TGL_REALISASI + "," + KEY_TGL + "";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // The petugas filter binds App's username, so rows downloaded for another user stay
        // hidden.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(App.getInstance().getUsername())});
        if (c.moveToFirst()) {
            do {
                SPK spk = new SPK();
                spk.setNomor((c.getString(0)));
                // convertDate turns the stored yyyy-MM-dd date into dd-MM-yyyy.
                spk.setTgl(convertDate(c.getString(1)));
                spk.setNosal(c.getString(2));
                spk.setNama(c.getString(3));
                spk.setAlamat(c.getString(4));
                spk.setRt(c.getString(5));
                spk.setRw(c.getString(6));
                spk.setDesa(c.getString(7));
                spk.setMeter(c.getString(8));
                spk.setSlag(c.getString(9));
                spk.setLatitude(Double.parseDouble(c.getString(10)));
                spk.setLongitude(Double.parseDouble(c.getString(11)));
                spk.setRealisasi_tutup(c.getString(12));
                // A null tgl_realisasi is kept null rather than passed to convertDate.
                spk.setTgl_realisasi(c.getString(13) != null ? convertDate(c.getString(13)) : null);
                // Index 14 is isrealisasi, the column simpanRealisasiSPK fills from getIsBuka.
                spk.setIsBuka(c.getInt(14));
                // Indices follow the table order: 17 and 18 are real_latitude and real_longitude,
                // 20 is segel, 22 is isupload and 23 is upload_status. Indices 19 (accuracy) and
                // 21 (petugas) are not read here.
                spk.setRealisasi_latitude(c.getDouble(17));
                spk.setRealisasi_longitude(c.getDouble(18));
                spk.setJenis_realisasi(c.getInt(15));
                spk.setKet_realisasi(c.getString(16));
                spk.setSegel(c.getString(20));
                spk.setUploadStatus(c.getString(23));
                spk.setIsupload(c.getInt(22));

                spk.setTelp(c.getString(24));
                spk.setPetugas_ts(c.getString(25));
                spk.setTelp_petugas_ts(c.getString(26));

                daftarspk.add(spk);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return daftarspk;
    }

    /**
     * Looks up one nomor for the current user and adds the realization type name from
     * MREALISASI_BS. The left join still returns the SPK when jenis_realisasi matches no id; the
     * name is then null. Because nomor is the primary key, the list holds zero or one item.
     */
    public List<SPK> getSPKByNomor(String nomor) {
        List<SPK> daftarspk = new ArrayList<SPK>();

        String selectQuery = "SELECT  a.*,b." + KEY_REALISASI + " FROM " + TABLE_SPK + " a left join " + TABLE_REALISASI + " b on a." + KEY_JENIS_REALISASI + "=b." + KEY_ID + " where " + KEY_PETUGAS + "=? and " + KEY_NOMOR + "=? order by " + KEY_TGL + "";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(App.getInstance().getUsername()), String.valueOf(nomor)});
        if (c.moveToFirst()) {
            do {
                SPK spk = new SPK();
                spk.setNomor((c.getString(0)));
                spk.setTgl(convertDate(c.getString(1)));
                spk.setNosal(c.getString(2));
                spk.setNama(c.getString(3));
                spk.setAlamat(c.getString(4));
                spk.setRt(c.getString(5));
                spk.setRw(c.getString(6));
                spk.setDesa(c.getString(7));
                spk.setMeter(c.getString(8));
                spk.setSlag(c.getString(9));
                spk.setLatitude(Double.parseDouble(c.getString(10)));
                spk.setLongitude(Double.parseDouble(c.getString(11)));
                spk.setRealisasi_tutup(c.getString(12));
                spk.setTgl_realisasi(c.getString(13) != null ? convertDate(c.getString(13)) : null);
                spk.setIsBuka(c.getInt(14));
                spk.setJenis_realisasi(c.getInt(15));
                spk.setKet_realisasi(c.getString(16));
                spk.setRealisasi_latitude(c.getDouble(17));
                spk.setRealisasi_longitude(c.getDouble(18));
                // real_accuracy has text affinity; getDouble converts the stored value to a
                // number.
                spk.setAccuracy(c.getDouble(19));
                spk.setSegel(c.getString(20));
                // b.realisasi follows the 27 columns of the SPK table
                spk.setKet_jenis_realisasi(c.getString(27));

                spk.setTelp(c.getString(24));
                spk.setPetugas_ts(c.getString(25));
                spk.setTelp_petugas_ts(c.getString(26));

                daftarspk.add(spk);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return daftarspk;
    }

    /**
     * The insert is ignored when the id already exists (ON CONFLICT IGNORE). To refresh a type's
     * text, first clear the table with deleteMasterRealisasi.
     */
    public void downloadMasterRealisasi(MasterRealisasi realisasi) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, realisasi.getId());
        values.put(KEY_REALISASI, realisasi.getJenis_relisasi());
        values.put(KEY_STATUS, realisasi.getStatus());
        db.insert(TABLE_REALISASI, null, values);
        closeDB();
    }

    public void deleteMasterRealisasi() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_REALISASI, null, null);

        closeDB();
    }

    /**
     * Clears rows that were never realized or are already uploaded. Realized rows still awaiting
     * upload are kept, including those with isupload 0 or null.
     */
    public void deleteSPK() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SPK, "tgl_realisasi is null OR isupload = 1", null);

        closeDB();
    }

    /**
     * Follows the same ignore-on-duplicate-id rule as downloadMasterRealisasi; deleteDokumen
     * clears the table for a full refresh.
     */
    public void downloadDokumen(Dokumen dokumen) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, dokumen.getId());
        values.put(KEY_DOKUMEN, dokumen.getDokumen());
        db.insert(TABLE_DOKUMEN, null, values);
        closeDB();
    }

    public void deleteDokumen() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DOKUMEN, null, null); // delete all rows
        closeDB();
    }

    public List<Dokumen> getDokumen() {
        List<Dokumen> dokumen = new ArrayList<Dokumen>();

        String selectQuery = "SELECT  * FROM " + TABLE_DOKUMEN;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Dokumen d = new Dokumen();
                d.setId(c.getInt(0));
                d.setDokumen((c.getString(1)));
                dokumen.add(d);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return dokumen;
    }

    /**
     * Returns the realization types whose status equals jenis. The int is joined straight into the
     * SQL, and the result is empty if nothing matches.
     */
    public List<MasterRealisasi> getMasterRealisasi(int jenis) {
        List<MasterRealisasi> realisasi = new ArrayList<MasterRealisasi>();
        String selectQuery = "SELECT  * FROM " + TABLE_REALISASI + " where " + KEY_STATUS + " = " + jenis;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                MasterRealisasi mr = new MasterRealisasi();
                mr.setId(c.getInt(0));
                mr.setJenis_relisasi((c.getString(1)));
                mr.setStatus(c.getInt(2));
                realisasi.add(mr);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return realisasi;
    }

    /**
     * Works like getMasterRealisasi but filters by id, so it returns zero or one item.
     */
    public List<MasterRealisasi> getMasterRealisasiByKode(int kode) {
        List<MasterRealisasi> realisasi = new ArrayList<MasterRealisasi>();
        String selectQuery = "SELECT  * FROM " + TABLE_REALISASI + " where " + KEY_ID + " = " + kode;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                MasterRealisasi mr = new MasterRealisasi();
                mr.setId(c.getInt(0));
                mr.setJenis_relisasi((c.getString(1)));
                mr.setStatus(c.getInt(2));
                realisasi.add(mr);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return realisasi;
    }

    /**
     * Closes the helper's shared connection; the next get*Database call reopens it. If the
     * database is already closed, getReadableDatabase here reopens it only to close it again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Returns the current local time in the format stored in tgl_realisasi. The fixed-width
     * pattern makes text order match time order, which getSPK relies on when sorting.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Reformats a yyyy-MM-dd string to dd-MM-yyyy. parse reads only the leading date, so a stored
     * yyyy-MM-dd HH:mm:ss value also works and its time part is dropped. If the text does not
     * parse, the exception is swallowed and the empty output is returned.
     */
    private String convertDate(String s) {
        String output = "";
        try {
            Date tgl = new SimpleDateFormat("yyyy-MM-dd").parse(s);
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            output = format.format(tgl);
        } catch (ParseException ex) {

        }
        return output;
    }

}
