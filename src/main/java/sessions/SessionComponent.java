/*
 * Declares an empty final class implementing g_2, adding no members.
 */
package sessions;

import com.google.firebase.g_2;

public final class SessionComponent implements g_2 {
}
