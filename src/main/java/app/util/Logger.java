/*
 * Static logging facade that writes to android.util.Log under a settable tag and forwards each
 * emitted line to an optional ClientLogger. Every message gets a "[thread] Class->method " prefix,
 * found by walking a reflected stack trace past Logger's own frames. Debug, info, enter and exit
 * output is dropped unless debugEnabled is set, while warnings and errors are always emitted. API
 * and callback parameter logs also require apiLogEnabled. The assertion helpers either throw
 * AssertionError or pass the failure to ExceptionReporter, depending on DebugFlags.
 */
package app.util;

import android.util.Log;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;

import java.lang.reflect.Method;

public abstract class Logger {

    public static String tag = "PamSDK";

    private static ClientLogger clientLogger;
    /**
     * Both flags take their initial value from SdkConfig when the class loads; the setters change
     * them later.
     */
    private static boolean apiLogEnabled = SdkConfig.isDebugEnabled();
    private static boolean debugEnabled = SdkConfig.isDebugEnabled();

    /**
     * getCallerName compares against this name to skip frames that belong to this class.
     */
    private final static String loggerClassName = Logger.class.getName();

    /**
     * Set by the static initializer. If reflection fails it stays null, and getCallerName catches
     * the resulting exception and returns an empty name.
     */
    private static Method getStackTraceMethod;

    public static void setClientLogger(ClientLogger clientLogger) {
        Logger.clientLogger = clientLogger;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    public static void setApiLogEnabled(boolean apiLogEnabled) {
        Logger.apiLogEnabled = apiLogEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isApiLogEnabled() {
        return apiLogEnabled;
    }

    public static void logExit(String msg) {
        if (msg == null) {
            msg = "";
        }

        // The prefix is built before the debug check, so its caller name refers to whoever called
        // logExit.
        String logMsg = getLogPrefix() + "EXITED. " + msg;
        if (!debugEnabled) { return; }
        Log.d(tag, logMsg);
        dispatch(ClientLoggerLogLevel.Debug, tag, logMsg, null);
    }

    public static void logEnter(String msg) {
        if (msg == null) {
            msg = "";
        }

        String logMsg = getLogPrefix() + "ENTERED. " + msg;
        if (!debugEnabled) { return; }
        Log.d(tag, logMsg);
        dispatch(ClientLoggerLogLevel.Debug, tag, logMsg, null);
    }

    public static void logWarningMessage(String warningMsg) {
        logWarning(warningMsg, null);
    }

    public static void logDebug(String msg) {logDebug(msg, null);}

    /**
     * With DebugFlags enabled, the message is logged and AssertionError is thrown to the caller.
     * Otherwise it becomes an UNEXPECTED_EXCEPTION report and execution continues.
     */
    public static void reportAssertionFailure(String message) {
        if(DebugFlags.isEnabled()){
            logError(getLogPrefix() + "ASSERTION: " + message);
            throw new AssertionError(message);
        } else {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, message, new AssertionError(message));
        }
    }
    public static void reportAssertion(String msg) {
        reportAssertionFailure(msg);
    }

    public static void logError(String msg) {logError(msg, null);}

    public static void logInfo(String msg) {logInfo(msg, null);}

    public static void logInfo(String msg, Throwable e) {
        String logMsg = getLogPrefix() + msg;
        if (!debugEnabled) { return; }
        Log.i(tag, getLogPrefix() + msg, e);
        dispatch(ClientLoggerLogLevel.Info, tag, logMsg, e);
    }

    /**
     * Not gated by debugEnabled, so warnings always reach Log and the client logger.
     */
    public static void logWarning(String msg, Throwable e) {
        String logMsg = getLogPrefix() + msg;
        Log.w(tag, logMsg, e);
        dispatch(ClientLoggerLogLevel.Warning, tag, logMsg, e);
    }

    public static void assertTrue(boolean statementResult) {
        if (!statementResult) {
            reportAssertionFailure(getLogPrefix() + "Assertion failed");
        }
    }

    public static void assertTrue(boolean statementResult, String reason) {
        if (!statementResult) {
            reportAssertionFailure(getLogPrefix() + "Assertion failed: " + reason);
        }
    }

    public static void logEnterIfDebug() {
        if (!debugEnabled) { return; }
        logEnter(null);
    }

    public static void reportShouldNeverHappen() {
        reportAssertion("Should never happen.");
    }

    public static void logApiCall(String method, String... params) {
        logWithParams("API", method, params);
    }

    public static void logCallbackCall(String method, String... params) {
        logWithParams("CALLBACK", method, params);
    }

    // "[thread] Class->method " prefix of every log line
    private static String getLogPrefix() {
        return "[" + Thread.currentThread().getName() + "] " + getCallerName() + " ";
    }

    private static void logWithParams(String type, String method, String... params) {
        if (!apiLogEnabled) {
            return;
        }

        StringBuilder sb = new StringBuilder(type);
        sb.append(": ");
        sb.append(method);

        // Params are name/value pairs: logApiCall("load", "id", "7", "n", "2") produces "API:
        // load: id=7 n=2". With no params the result is "API: load()".
        boolean safeParams = params != null && params.length > 0;
        if (safeParams) {
            // An odd count is handed to reportAssertionFailure.
            assertTrue(params.length % 2 == 0);

            sb.append(":");

            for (int i = 0; i < params.length; i += 2) {
                sb.append(" ");
                sb.append(params[i]);
                sb.append("=");
                sb.append(params[i + 1]);
            }
        } else {
            sb.append("()");
        }
        // Goes through logInfo, so the line appears only when debugEnabled is also set.
        logInfo(sb.toString(), null);
    }

    public static void logError(String msg, Throwable e) {
        msg = getLogPrefix() + msg;
        Log.e(tag, msg, e);
        dispatch(ClientLoggerLogLevel.Error, tag, msg, e);
    }

    public static String getCallerName(){
        try{
            // Starts at index 3 to pass the innermost frames of the logging call itself, then
            // skips any further Logger frames, such as logDebug(String) delegating to
            // logDebug(String, Throwable).
            StackTraceElement[] stack =(StackTraceElement[]) getStackTraceMethod.invoke(new Throwable());
            for(int i = 3, count = stack.length; i < count; ++i){
                StackTraceElement elem = stack[i];
                String className  = elem.getClassName();

                if(!className.equals(loggerClassName)) {
                    // Keeps only the simple class name: class a.b.Foo in method run gives
                    // "Foo->run".
                    return className.substring(className.lastIndexOf('.') + 1) +
                            "->" + elem.getMethodName();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    static{
        try {
            // Looks up getStackTrace reflectively and makes it accessible once, at class load, for
            // reuse by every getCallerName call.
            getStackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            getStackTraceMethod.setAccessible(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logDebug(String msg, Throwable e) {
        String logMsg = getLogPrefix() + msg;
        if (!debugEnabled) { return; }
        Log.d(tag, logMsg, e);
        dispatch(ClientLoggerLogLevel.Debug, tag, logMsg, e);
    }

    private static void dispatch(ClientLoggerLogLevel logLevel, String tagName, String msg, Throwable e) {
        // With no client logger set, output goes only to Log.
        if (clientLogger != null) {
            clientLogger.log(logLevel, tagName, msg, e);
        }
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }
}
