package callback;

/**
 * Told when a step is done; the value may be null.
 */
public interface DoneCallback {
    void apply(Object value);
}
