package app.model;

/**
 * Callback fired when a list has shown its last row, so that more rows can be loaded.
 */
public interface EndOfListListener {
    void onEndReached();
}
