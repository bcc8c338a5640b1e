/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="obvevik.simpdamkotamalang.been.spkbukasementara.permission.C2D_MESSAGE";
    }
}
