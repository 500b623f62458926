/*
 * Keeps debug switches in a private static map and reports a flag as on only when it maps to true.
 */
package featureflag;

import java.util.HashMap;

public abstract class DebugFlags {

    private static HashMap flags = new HashMap();

    public static boolean isEnabled(DebugFlag flag) {
        Boolean bool = (java.lang.Boolean) flags.get(flag);
        return (bool != null) && bool;
    }

    public static void reset() {
    }

}
