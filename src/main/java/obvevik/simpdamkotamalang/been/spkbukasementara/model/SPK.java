/*
 * Holds one SPK record: customer and location strings, the planned latitude and longitude, and the
 * realisasi results recorded in the field, with their own coordinates, accuracy and upload state.
 * AsyncUtil reads one such record from DatabaseHelper.getSPK(1) to build its upload. It then
 * writes the outcome back through an SPK that has only nomor, isupload and uploadStatus set. There
 * is no logic beyond storing what the constructor or setters receive.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class SPK {
    private String nomor,
            nosal,
            nama,
            alamat,
            rt,
            rw,
            meter,
            slag,
            petugas,
            tgl;
    /**
     * Planned coordinates, kept apart from realisasi_latitude and realisasi_longitude below;
     * AsyncUtil sends only the realisasi pair, not these.
     */
    private double longitude,
            latitude;
    /**
     * Stored as an int code; AsyncUtil sends it to the server as its decimal string, so 2 goes out
     * as "2".
     */
    private int jenis_realisasi;
    private String ket_realisasi,
        tgl_realisasi;
    /**
     * Upload flag: AsyncUtil sets it to 1 after the server replies with error false, and to 0 when
     * it replies with error true.
     */
    private int isupload;
    /**
     * segel may be null; AsyncUtil sends an empty string in that case instead of the text "null".
     */
    private String desa,
        realisasi_tutup,
        segel;
    /**
     * Coordinates recorded at realisasi; AsyncUtil posts them as the latitude and longitude
     * parameters via String.valueOf, so -7.98 goes out as "-7.98".
     */
    private double realisasi_latitude,
            realisasi_longitude;
    /**
     * Int flag that AsyncUtil sends unchanged as the isBuka parameter.
     */
    private int isBuka;
    private String ket_jenis_realisasi;
    private double accuracy;
    /**
     * Server message from the last failed upload; AsyncUtil resets it to an empty string when an
     * upload succeeds.
     */
    private String uploadStatus;

    /**
     * Set last in the constructor and not read by the upload in AsyncUtil.
     */
    private String telp, petugas_ts, telp_petugas_ts;

    /**
     * Leaves every String null and every number 0; AsyncUtil uses this form and fills in only the
     * fields its database update needs.
     */
    public SPK() {
    }

    /**
     * The parameter order differs from the field declaration order: tgl comes third, right after
     * nosal, and latitude comes before longitude. Positional calls must therefore follow this
     * list, not the fields above.
     */
    public SPK(String nomor,
               String nosal,
               String tgl,
               String nama,
               String alamat,
               String rt,
               String rw,
               String meter,
               String slag,
               String petugas,
               double latitude,
               double longitude,
               int jenis_realisasi,
               String ket_realisasi,
               String tgl_realisasi,
               String desa,
               String realisasi_tutup,
               String segel,
               double realisasi_latitude,
               double realisasi_longitude,
               int isupload,
               int isBuka,
               String ket_jenis_realisasi,
               double accuracy,
               String uploadStatus,
               String telp,
               String petugas_ts,
               String telp_petugas_ts) {
        this.nomor = nomor;
        this.nosal = nosal;
        this.nama = nama;
        this.alamat = alamat;
        this.rt = rt;
        this.rw = rw;
        this.meter = meter;
        this.slag = slag;
        this.petugas = petugas;
        this.tgl = tgl;
        this.longitude = longitude;
        this.latitude = latitude;
        this.jenis_realisasi = jenis_realisasi;
        this.ket_realisasi = ket_realisasi;
        this.tgl_realisasi = tgl_realisasi;
        this.isupload = isupload;
        this.desa = desa;
        this.realisasi_tutup = realisasi_tutup;
        this.segel = segel;
        this.realisasi_latitude = realisasi_latitude;
        this.realisasi_longitude = realisasi_longitude;
        this.isBuka = isBuka;
        this.ket_jenis_realisasi = ket_jenis_realisasi;
        this.accuracy = accuracy;
        this.uploadStatus = uploadStatus;
        this.telp = telp;
        this.petugas_ts = petugas_ts;
        this.telp_petugas_ts = telp_petugas_ts;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public String getNosal() {
        return nosal;
    }

    public void setNosal(String nosal) {
        this.nosal = nosal;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getRw() {
        return rw;
    }

    public void setRw(String rw) {
        this.rw = rw;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getSlag() {
        return slag;
    }

    public void setSlag(String slag) {
        this.slag = slag;
    }

    public String getPetugas() {
        return petugas;
    }

    public void setPetugas(String petugas) {
        this.petugas = petugas;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    /**
     * Returns the planned latitude, not realisasi_latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTgl_realisasi() {
        return tgl_realisasi;
    }

    public void setTgl_realisasi(String tgl_realisasi) {
        this.tgl_realisasi = tgl_realisasi;
    }

    public String getKet_realisasi() {
        return ket_realisasi;
    }

    public void setKet_realisasi(String ket_realisasi) {
        this.ket_realisasi = ket_realisasi;
    }

    public int getJenis_realisasi() {
        return jenis_realisasi;
    }

    public void setJenis_realisasi(int jenis_realisasi) {
        this.jenis_realisasi = jenis_realisasi;
    }

    public int getIsupload() {
        return isupload;
    }

    /**
     * No range check is made, so any int is stored, though AsyncUtil only ever writes 0 or 1.
     */
    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public String getDesa() {
        return desa;
    }

    public void setDesa(String desa) {
        this.desa = desa;
    }

    public String getRealisasi_tutup() {
        return realisasi_tutup;
    }

    public void setRealisasi_tutup(String realisasi_tutup) {
        this.realisasi_tutup = realisasi_tutup;
    }

    public String getSegel() {
        return segel;
    }

    public void setSegel(String segel) {
        this.segel = segel;
    }

    /**
     * AsyncUtil reads this as the latitude it uploads.
     */
    public double getRealisasi_latitude() {
        return realisasi_latitude;
    }

    public void setRealisasi_latitude(double realisasi_latitude) {
        this.realisasi_latitude = realisasi_latitude;
    }

    public double getRealisasi_longitude() {
        return realisasi_longitude;
    }

    public void setRealisasi_longitude(double realisasi_longitude) {
        this.realisasi_longitude = realisasi_longitude;
    }

    public int getIsBuka() {
        return isBuka;
    }

    public void setIsBuka(int isBuka) {
        this.isBuka = isBuka;
    }

    public String getKet_jenis_realisasi() {
        return ket_jenis_realisasi;
    }

    public void setKet_jenis_realisasi(String ket_jenis_realisasi) {
        this.ket_jenis_realisasi = ket_jenis_realisasi;
    }

    /**
     * AsyncUtil does not include this value in its upload parameters.
     */
    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getTelp() {
        return telp;
    }

    public void setTelp(String telp) {
        this.telp = telp;
    }

    public String getPetugas_ts() {
        return petugas_ts;
    }

    public void setPetugas_ts(String petugas_ts) {
        this.petugas_ts = petugas_ts;
    }

    public String getTelp_petugas_ts() {
        return telp_petugas_ts;
    }

    public void setTelp_petugas_ts(String telp_petugas_ts) {
        this.telp_petugas_ts = telp_petugas_ts;
    }
}
