/*
 * Pairs a file name with an image URL string; the empty constructor leaves both null for filling
 * in later through the setters, while the other constructor sets both at once.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class DokumenRealisasi {
    private String namaFile, ImageUrl;
    public DokumenRealisasi() {
    }

    public DokumenRealisasi(String namaFile, String imageUrl) {
        this.namaFile = namaFile;
        this.ImageUrl = imageUrl;
    }

    public String getNamaFile() {
        return namaFile;
    }

    public void setNamaFile(String namaFile) {
        this.namaFile = namaFile;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
