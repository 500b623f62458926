/*
 * Immutable record of one running process: its name, pid, importance and whether it is the app's
 * default process. Equality compares all four fields, and hashCode combines them in the same
 * order.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessDetails {
    private final int importance;
    private final boolean isDefaultProcess;
    private final int pid;
    private final String processName;

    public ProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        // A null name throws here, which lets hashCode call processName.hashCode without a check.
        Intrinsics.checkNotNullParameter(processName, "processName");
        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.isDefaultProcess = isDefaultProcess;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final int getPid() {
        return this.pid;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final boolean isDefaultProcess() {
        return this.isDefaultProcess;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessDetails)) {
            return false;
        }
        ProcessDetails processDetails = (ProcessDetails) other;
        if (!Intrinsics.areEqual(this.processName, processDetails.processName)) {
            return false;
        }
        if (this.pid != processDetails.pid) {
            return false;
        }
        if (this.importance != processDetails.importance) {
            return false;
        }
        return this.isDefaultProcess == processDetails.isDefaultProcess;
    }

    public int hashCode() {
        // Example: name "a" (hash 97), pid 1, importance 100, default true gives
        // ((97*31+1)*31+100)*31+1 = 2893789.
        int hashCode = ((((this.processName.hashCode() * 31) + this.pid) * 31) + this.importance) * 31;
        return hashCode + (this.isDefaultProcess ? 1 : 0);
    }

    public String toString() {
        return "ProcessDetails(processName=" + this.processName + ", pid=" + this.pid + ", importance=" + this.importance + ", isDefaultProcess=" + this.isDefaultProcess + ")";
    }
}
