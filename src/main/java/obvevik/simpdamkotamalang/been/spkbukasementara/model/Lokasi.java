/*
 * Carries a double accuracy value and an isStop flag; the fields are package-private, so code in
 * the same package can read them directly as well as through the accessors.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.model;

public class Lokasi {
    double accuracy;
    boolean isStop;

    public Lokasi() {
    }

    public Lokasi(double accuracy, boolean isStop) {
        this.accuracy = accuracy;
        this.isStop = isStop;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }
}
