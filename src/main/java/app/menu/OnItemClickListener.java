/*
 * Callback that receives the tag of a clicked menu item.
 */
package app.menu;

public interface OnItemClickListener {
    /**
     * 當某個項目被點擊時呼叫
     */
    void onItemClick(Object tag);
}
