/*
 * Holds one session id as a value type whose equality, hash and text form all derive from that id.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

public final class FirebaseSessionsData {

    private final String sessionId;

    public FirebaseSessionsData(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Null-safe comparison: two instances with null ids are equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FirebaseSessionsData)) {
            return false;
        }
        FirebaseSessionsData firebaseSessionsData = (FirebaseSessionsData) other;
        return Intrinsics.areEqual(this.sessionId, firebaseSessionsData.sessionId);
    }

    public int hashCode() {
        String str = this.sessionId;
        // A null id hashes to 0, consistent with equals.
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    public String toString() {
        return "FirebaseSessionsData(sessionId=" + this.sessionId + ")";
    }
}
