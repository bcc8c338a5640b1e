/*
 * Holds one order record as eleven String fields, with a getter and setter for each. Dates, the
 * phone number and petugas_id all stay plain strings, so this class checks no format or value, and
 * a field passed as null stays null.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class OrderBs {
    /**
     * Because every field is a String, callers must format dates and ids before storing them and
     * parse them again after reading; nothing here converts or validates.
     */
    private String nomor, tgl_order, nosal, nama, alamat, desa, no_telp, tgl_spk, petugas, petugas_id, realisasi;

    /**
     * All arguments are positional Strings, so swapping two of them, for example tgl_order and
     * tgl_spk, compiles without error; the parameter order here matches the field declaration
     * order above.
     */
    public OrderBs(String nomor, String tgl_order, String nosal, String nama, String alamat, String desa, String no_telp, String tgl_spk, String petugas, String petugas_id, String realisasi) {
        this.nomor = nomor;
        this.tgl_order = tgl_order;
        this.nosal = nosal;
        this.nama = nama;
        this.alamat = alamat;
        this.desa = desa;
        this.no_telp = no_telp;
        this.tgl_spk = tgl_spk;
        this.petugas = petugas;
        this.petugas_id = petugas_id;
        this.realisasi = realisasi;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public String getTgl_order() {
        return tgl_order;
    }

    public void setTgl_order(String tgl_order) {
        this.tgl_order = tgl_order;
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

    public String getDesa() {
        return desa;
    }

    public void setDesa(String desa) {
        this.desa = desa;
    }

    public String getNo_telp() {
        return no_telp;
    }

    public void setNo_telp(String no_telp) {
        this.no_telp = no_telp;
    }

    public String getTgl_spk() {
        return tgl_spk;
    }

    public void setTgl_spk(String tgl_spk) {
        this.tgl_spk = tgl_spk;
    }

    public String getPetugas() {
        return petugas;
    }

    public void setPetugas(String petugas) {
        this.petugas = petugas;
    }

    public String getPetugas_id() {
        return petugas_id;
    }

    public void setPetugas_id(String petugas_id) {
        this.petugas_id = petugas_id;
    }

    public String getRealisasi() {
        return realisasi;
    }

    public void setRealisasi(String realisasi) {
        this.realisasi = realisasi;
    }
}
