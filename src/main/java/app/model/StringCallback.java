/*
 * Callback that receives a single string value.
 */
package app.model;

public interface StringCallback {
    void accept(String val);
}
