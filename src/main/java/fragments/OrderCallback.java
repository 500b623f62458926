package fragments;

/**
 * The order screen: told when a job-offer popup is shown over it.
 */
public interface OrderCallback {
    void onHidden();
}
