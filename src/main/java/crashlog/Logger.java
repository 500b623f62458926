package crashlog;

import com.google.firebase.crashlytics.a_2;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Logger {

    // 记录异常
    public static void logError(Throwable t) {
        a_2.a().d(t);
        t.printStackTrace();
    }

    /**
     * Trail entries go in list order before the throwable is recorded. A null list throws before
     * the throwable is recorded.
     */
    public static void logErrorWithTrail(Throwable t, ArrayList<String> trails) {
        a_2 crashlytics = a_2.a();
        for (int index = 0; index < trails.size(); index++) {
            crashlytics.c(trails.get(index));
        }
        crashlytics.d(t);
        t.printStackTrace();
    }

    // 记录Json构造失败
    public static void logJsonBuildError(String jsonErrorMessage, JSONObject errorJson, Exception e) {
        a_2 crashlytics = a_2.a();
        crashlytics.c("BuildRequestJsonException");
        crashlytics.c(jsonErrorMessage);
        // errorJson must not be null.
        crashlytics.c(errorJson.toString());
        crashlytics.d(e);
    }

    // 记录Api执行失败
    public static void logApiError(String apiName, Exception e) {
        a_2 crashlytics = a_2.a();
        crashlytics.c("Execute Api Exception.");
        crashlytics.c(apiName);
        crashlytics.d(e);
    }

    // 记录日志消息
    public static void logMessage(String message) {
        a_2 crashlytics = a_2.a();
        crashlytics.c(message);
    }

    // 设定排错用户信息
    public static void setUserCrashKeys(String memberID, String carType) {
        a_2 crash = a_2.a();
        crash.g(memberID);
        crash.f("carno", carType);
        crash.f("install_source", "store");
        crash.e(true);
    }
}
