/*
 * An immutable line of a bon holding kode, nama, ukuran, qty, satuan, status, stok, spk and bon,
 * set once in the constructor and read through getters. Every field, quantities included, is a
 * String, so any arithmetic or comparison needs parsing first.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class ItemBon {
    private String kode, nama, ukuran, qty, satuan, status, stok, spk, bon;

    public ItemBon(String kode, String nama, String ukuran, String qty, String satuan, String status, String stok, String spk, String bon) {
        this.kode = kode;
        this.nama = nama;
        this.ukuran = ukuran;
        this.qty = qty;
        this.satuan = satuan;
        this.status = status;
        this.stok = stok;
        this.spk = spk;
        this.bon = bon;
    }

    public String getKode() {
        return kode;
    }

    public String getNama() {
        return nama;
    }

    public String getUkuran() {
        return ukuran;
    }

    public String getQty() {
        return qty;
    }

    public String getSatuan() {
        return satuan;
    }

    public String getStatus() {
        return status;
    }

    public String getStok() {
        return stok;
    }

    public String getSpk() {
        return spk;
    }

    public String getBon() {
        return bon;
    }
}
