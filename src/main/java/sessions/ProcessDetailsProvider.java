/*
 * Reports which processes of this app are running and which one the caller is in.
 * getRunningProcesses asks ActivityManager for running processes, keeps those with the app's uid
 * and wraps each in a ProcessDetails. getCurrentProcessDetails picks the entry whose pid matches
 * this process and, when none matches, builds a record from getProcessName. getProcessName picks
 * its source by SDK level.
 */
package sessions;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.common.util.ProcessUtils;

public final class ProcessDetailsProvider {

    public static final ProcessDetailsProvider INSTANCE = new ProcessDetailsProvider();

    private ProcessDetailsProvider() {
    }

    private final ProcessDetails createProcessDetails(String str, int i, int i2, boolean z) {
        return new ProcessDetails(str, i, i2, z);
    }

    public final List<ProcessDetails> getRunningProcesses(Context context) {
        List list;
        ActivityManager activityManager;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String defaultProcessName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService("activity");
        // A missing or non-ActivityManager service, or a null process list, becomes an empty list,
        // so the method returns an empty result instead of failing.
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager) systemService;
        } else {
            activityManager = null;
        }
        if (activityManager != null && (runningAppProcesses = activityManager.getRunningAppProcesses()) != null) {
            list = runningAppProcesses;
        } else {
            list = CollectionsKt.emptyList();
        }
        // Keep only the processes that belong to this app's uid
        ArrayList<ActivityManager.RunningAppProcessInfo> sameUidProcesses = new ArrayList<>();
        // Null entries are dropped before the uid comparison.
        Iterator it = CollectionsKt.filterNotNull(list).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ActivityManager.RunningAppProcessInfo) next).uid == uid) {
                sameUidProcesses.add((ActivityManager.RunningAppProcessInfo) next);
            }
        }
        // Initial capacity equals the filtered count.
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sameUidProcesses, 10));
        Iterator<ActivityManager.RunningAppProcessInfo> infoIterator = sameUidProcesses.iterator();
        while (infoIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = infoIterator.next();
            String processName = info.processName;
            Intrinsics.checkNotNullExpressionValue(processName, "runningAppProcessInfo.processName");
            // isDefaultProcess is true when the name equals the application's declared
            // processName.
            result.add(new ProcessDetails(processName, info.pid, info.importance, Intrinsics.areEqual(info.processName, defaultProcessName)));
        }
        return result;
    }

    public final ProcessDetails getCurrentProcessDetails(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int myPid = Process.myPid();
        Iterator<ProcessDetails> it = getRunningProcesses(context).iterator();
        ProcessDetails current;
        while (true) {
            // Stops at the first entry with this pid; current stays null when none matches.
            if (!it.hasNext()) {
                current = null;
                break;
            }
            current = it.next();
            if (current.getPid() == myPid) {
                break;
            }
        }
        if (current == null) {
            // Fallback record uses importance 0 and isDefaultProcess false.
            return createProcessDetails(getProcessName(), myPid, 0, false);
        }
        return current;
    }

    public final String getProcessName() {
        String str;
        int i = Build.VERSION.SDK_INT;
        // API 33 and up uses Process.myProcessName; 28 to 32 tries Application.getProcessName,
        // falling to the Play services helper on null; older levels use the helper alone, and an
        // empty string is the last resort.
        if (i >= 33) {
            String myProcessName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(myProcessName, "myProcessName()");
            return myProcessName;
        }
        if (i >= 28) {
            str = Application.getProcessName();
            if (str != null) {
                return str;
            }
        }
        str = ProcessUtils.getMyProcessName();
        if (str != null) {
            return str;
        }
        return "";
    }
}
