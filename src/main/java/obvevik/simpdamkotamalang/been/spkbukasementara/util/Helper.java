package obvevik.simpdamkotamalang.been.spkbukasementara.util;

public class Helper {
    /**
     * True when the text holds only letters, digits, '.', '-' or '_'.
     */
    public boolean isValidSearchQuery(String query) {
        return query.matches("[A-Za-z0-9._-]+");
    }
}
