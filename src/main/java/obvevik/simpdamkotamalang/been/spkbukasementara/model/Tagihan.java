/*
 * An immutable bill: its periode text and a double total, which TagihanListAdapter formats through
 * TagihanActivity.rupiah.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class Tagihan {
    private String periode;
    private double total;

    public Tagihan(String periode, double total) {
        this.periode = periode;
        this.total = total;
    }

    public String getPeriode() {
        return periode;
    }

    public double getTotal() {
        return total;
    }
}
