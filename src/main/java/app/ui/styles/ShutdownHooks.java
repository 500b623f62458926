/*
 * Offers a static reset whose body is empty, so calling it does nothing.
 */
package app.ui.styles;

public abstract class ShutdownHooks {

    public static void reset(){
    }
}
