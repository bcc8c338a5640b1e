/*
 * An immutable pair of nip and nama, both Strings set once in the constructor.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class petugas {
    private String nip, nama;

    public petugas(String nip, String nama) {
        this.nip = nip;
        this.nama = nama;
    }

    public String getNip() {
        return nip;
    }

    public String getNama() {
        return nama;
    }
}
