/*
 * Callback for dialog events: eventID is one of the ON_ constants, and fragmentID tells which
 * dialog sent the event.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

public interface DialogFragmentListener {
    static final int ON_DISMISS = 0;
    static final int ON_CANCEL = 1;
    static final int ON_POSITIVE_BUTTON_CLICKED = 2;
    static final int ON_NEGATIVE_BUTTON_CLICKED = 3;
    static final int ON_NEUTRAL_BUTTON_CLICKED = 4;
    static final int ON_CLOSE_BUTTON_CLICKED = 5;

    void onEvent(int eventID, int fragmentID);
}
