/*
 * A one-method callback that gets a result as a plain Object.
 */
package app.base;

public interface ObjectCallback {
    public void onResult(Object result);
}
