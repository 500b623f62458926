package app.dph.ui;

/**
 * The home screen's bottom panels and their owner.
 */
public interface DphHome {

    /**
     * Told by a panel when a button has changed what the home map shows, for example its layer.
     */
    interface DphListener {
        void refresh();
    }
}
