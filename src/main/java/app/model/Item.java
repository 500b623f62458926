/*
 * Base for list rows whose int type tells them apart: 0 by default, 1 for Option, 2 for
 * Transaction.
 */
package app.model;

public abstract class Item {
    protected int type = 0;

    public int getType() {
        return type;
    }
}
