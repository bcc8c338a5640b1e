/*
 * Callback that removes the item at the given list position.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

public interface ItemInterface {

    public void remove(int position);
}
