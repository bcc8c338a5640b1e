/*
 * A document type with an id and a name; FotoFragment builds photo file names from getDokumen, so
 * the name has to be usable inside a file name.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class Dokumen {
    private int id;
    private String dokumen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDokumen() {
        return dokumen;
    }

    public void setDokumen(String dokumen) {
        this.dokumen = dokumen;
    }
}
