/*
 * Holds one list row as three strings, a number and two date fields, kept exactly as given with no
 * parsing or checks; the constructor sets all three at once and each field has a plain getter and
 * setter.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class DaftarBon {
    private String nomor, tgl_bon, tgl_verifikasi;

    public DaftarBon(String nomor, String tgl_bon, String tgl_verifikasi) {
        this.nomor = nomor;
        this.tgl_bon = tgl_bon;
        this.tgl_verifikasi = tgl_verifikasi;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public String getTgl_bon() {
        return tgl_bon;
    }

    public void setTgl_bon(String tgl_bon) {
        this.tgl_bon = tgl_bon;
    }

    public String getTgl_verifikasi() {
        return tgl_verifikasi;
    }

    public void setTgl_verifikasi(String tgl_verifikasi) {
        this.tgl_verifikasi = tgl_verifikasi;
    }
}
