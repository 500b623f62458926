/*
 * Holds the level message and transfer flag parsed by LevelCheckTask; only the flag is read back.
 */
package app.wallet;

public class LevelResult {
    private String message;
    private boolean txable;

    public LevelResult(String message, boolean isTransferable) {
        this.message = message;
        this.txable = isTransferable;
    }

    public  boolean isTransferable() {
        return txable;
    }
}
