/*
 * A list row of type 1 with a label, position, count and amount, read through getters.
 */
package app.model;

public class Option extends Item {
    String label;
    int amount;
    int count;
    int index;

    /**
     * Arguments come in the order label, index, count, amount, which differs from the field order.
     */
    public Option(String label, int index, int count, int amount) {
        this.type = 1;
        this.label = label;
        this.count = count;
        this.amount = amount;
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }
}
