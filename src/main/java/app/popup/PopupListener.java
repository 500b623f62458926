package app.popup;

/**
 * A job-offer popup that another offer may push off the screen: dismiss reports that this offer
 * was covered ("q") before the popup closes.
 */
public interface PopupListener {

    void dismiss();
}
