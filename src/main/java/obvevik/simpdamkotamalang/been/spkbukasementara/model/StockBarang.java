/*
 * An immutable stock item with kode, nama, ukuran, satuan and status as Strings, set once by the
 * constructor. Unlike ItemBon's stok, stock is an int here, so it can be compared with a requested
 * quantity without parsing.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class StockBarang {
    private String kode, nama, ukuran, satuan, status;
    private int stock;

    public StockBarang(String kode, String nama, String ukuran, String satuan, int stock, String status) {
        this.kode = kode;
        this.nama = nama;
        this.ukuran = ukuran;
        this.satuan = satuan;
        this.stock = stock;
        this.status = status;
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

    public String getSatuan() {
        return satuan;
    }

    public int getStock() {
        return stock;
    }

    public String getStatus() {
        return status;
    }
}
