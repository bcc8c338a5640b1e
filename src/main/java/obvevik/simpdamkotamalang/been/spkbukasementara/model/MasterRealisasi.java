/*
 * A mutable bean with an id, the jenis_relisasi text and an int status, filled through setters;
 * nothing here checks the values, and a new instance holds 0, null and 0 until they are set.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class MasterRealisasi {
    private int id;
    private String jenis_relisasi;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJenis_relisasi() {
        return jenis_relisasi;
    }

    public void setJenis_relisasi(String jenis_relisasi) {
        this.jenis_relisasi = jenis_relisasi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
