/*
 * Contract with a single close() method for objects that can be closed.
 */
package app.fragments;

public interface Closable {
    void close();
}
