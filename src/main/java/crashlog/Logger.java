/*
 * A static facade over Firebase Crashlytics. Six core methods write log lines, record exceptions
 * or set user keys, and every other method is a one-line alias that forwards to one of them. Log
 * lines are meant to give context to a later recorded exception, so callers log first and record
 * last. Only logError and logErrorWithTrail also print the stack trace locally; the JSON and API
 * helpers only record.
 */
package crashlog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Logger {

    // 记录异常
    public static void logError(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
        // Printing as well as recording puts the exception in the device log too.
        t.printStackTrace();
    }

    public static void logErrorWithTrail(Throwable t, ArrayList<String> trails) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Each trail entry becomes its own log line, written in list order before the exception is
        // recorded so the lines go with that report. An empty list records just the exception.
        for (int index = 0; index < trails.size(); index++) {
            crashlytics.log(trails.get(index));
        }
        crashlytics.recordException(t);
        t.printStackTrace();
    }

    // 记录Json构造失败
    public static void logJsonBuildError(String jsonErrorMessage, JSONObject errorJson, Exception e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("BuildRequestJsonException");
        crashlytics.log(jsonErrorMessage);
        // errorJson must not be null, because its toString is logged.
        crashlytics.log(errorJson.toString());
        crashlytics.recordException(e);
    }

    // 记录Api执行失败
    public static void logApiError(String apiName, Exception e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Execute Api Exception.");
        crashlytics.log(apiName);
        crashlytics.recordException(e);
    }

    // 记录日志消息
    public static void logMessage(String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
    }

    // 设定排错用户信息
    public static void setUserCrashKeys(String memberID, String carType) {
        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        // Tags later reports with memberID as the user ID, carType under the key "carno" and a
        // constant "store" as install_source, then switches collection on.
        crash.setUserId(memberID);
        crash.setCustomKey("carno", carType);
        crash.setCustomKey("install_source", "store");
        crash.setCrashlyticsCollectionEnabled(true);
    }

    public static void log(String message) {
        logMessage(message);
    }

    public static void info(String message) {
        logMessage(message);
    }

    public static void warn(String message) {
        logMessage(message);
    }

    public static void logException(Throwable t) {
        logError(t);
    }

    public static void logException(String apiName, Exception e) {
        logApiError(apiName, e);
    }

    public static void error(Throwable t) {
        logError(t);
    }

    public static void recordException(Throwable t) {
        logError(t);
    }

    public static void logError(String message) {
        logMessage(message);
    }

    public static void logError(Throwable t, ArrayList<String> trails) {
        logErrorWithTrail(t, trails);
    }

    /**
     * Despite its short name this records the throwable through logError, the same as
     * logException, error and recordException.
     */
    public static void d(Throwable t) {
        logError(t);
    }

    public static void e(Throwable t, ArrayList<String> trails) {
        logErrorWithTrail(t, trails);
    }

    public static void logBuildError(String jsonErrorMessage, JSONObject errorJson, Exception e) {
        logJsonBuildError(jsonErrorMessage, errorJson, e);
    }

    public static void logRequestError(String apiName, Exception e) {
        logApiError(apiName, e);
    }

    public static void setIdentity(String memberID, String carType) {
        setUserCrashKeys(memberID, carType);
    }
}
