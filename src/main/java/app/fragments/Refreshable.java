/*
 * Interface with one method, refresh(), which takes no arguments and returns nothing.
 */
package app.fragments;

public interface Refreshable {
    void refresh();
}
