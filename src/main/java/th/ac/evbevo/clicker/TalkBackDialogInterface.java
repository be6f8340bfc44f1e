/*
 * Callback through which a talkback dialog passes the typed message back.
 */
package th.ac.evbevo.clicker;

public interface TalkBackDialogInterface {
    void TalkBackSubmit(String message);
}
