/*
 * Offers a static init whose body is empty, so calling it does nothing.
 */
package app.ui.styles;

public abstract class StartupHooks {

    public static void init(){
    }
}
