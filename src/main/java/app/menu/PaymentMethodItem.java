package app.menu;

/**
 * One payment method entry of the menu: the tag reported on click, its title and its icon.
 */
public class PaymentMethodItem {
    private final Object tag;
    private final String title;
    private final int iconRes;

    public PaymentMethodItem(Object tag, String title, int iconRes) {
        this.tag = tag;
        this.title = title;
        this.iconRes = iconRes;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
