/*
 * A process-wide singleton that keeps a bounded queue of recent log lines and turns handled
 * exceptions into reports. reportException formats the throwable through ExceptionFormatter,
 * appends the buffered logs and writes the result to the warning log. It then either escalates to
 * an assertion or sends an "E" event with the logs attached, and clears the buffer.
 * findAppStackElement selects the first frame inside the SDK package, so the report header points
 * at SDK code rather than at platform frames.
 */
package app.util;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.EventsSenderHolder;
import com.melravo.sdk.mediation.Pam;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ExceptionReporter {
    private static ExceptionReporter instance;
    /**
     * Concurrent queue, so log and reportException can run on different threads; its size stays
     * near 26 entries.
     */
    private ConcurrentLinkedQueue<String> logs = new ConcurrentLinkedQueue<>();

    /**
     * Finds the stack element that best points to the failing SDK code.
     */
    public static StackTraceElement getAppStackElement(Throwable throwable) {
        // Returns null only for a missing or empty trace; any failure during the search yields a
        // placeholder frame named "unknown".
        return findAppStackElement(throwable);
    }

    private String buildReport(Throwable exception) {
        StringBuilder sb = new StringBuilder();
        sb.append(new ExceptionFormatter().format(Thread.currentThread().getName(), exception));

        // Without buffered logs, the report is only the formatted throwable.
        if (logs.isEmpty()) {
            return sb.toString();
        }

        sb.append("\nLogs:");

        // Takes a snapshot into an array, so lines added concurrently during the join are not
        // included.
        String[] logCopy = logs.toArray(new String[0]);
        sb.append(StringUtils.join(logCopy, "\n"));
        return sb.toString();
    }

    private static StackTraceElement findAppStackElement(Throwable th) {
        try {
            StackTraceElement[] elements = th.getStackTrace();
            if (elements == null || elements.length == 0) {
                return null;
            }

            // Uses the package of the mediation class as a prefix, so any class whose name starts
            // with it counts as SDK code.
            String packageName = Pam.class.getPackage().getName();

            for (StackTraceElement elem : elements) {
                if (elem.getClassName().startsWith(packageName)) {
                    return elem;
                }
            }

            // When no SDK frame exists, the top frame is used.
            return elements[0];
        } catch (Throwable ignored) {
            return new StackTraceElement("unknown", "unknown", "unknown", 0);
        }
    }

    public void log(String message) {
        if (message == null) {
            message = "null";
        }
        Logger.logWarningMessage("LOG: " + message);

        //clear old logs
        if (logs.size() > 25) {
            logs.poll();
        }

        //add new log
        logs.add(DateFormat.getDateTimeInstance().format(new Date()) + " LOG: " + message);
    }


    public void reportException(HandledExceptionKeys exceptionKey, String message) {
        reportException(exceptionKey, message, null);
    }

    public void reportException(HandledExceptionKeys exceptionKey, String message, Throwable throwable) {
        // Message precedence is the explicit message, then the throwable's message, then an empty
        // string.
        if (message == null) {
            if (throwable != null && throwable.getMessage() != null) {
                message = throwable.getMessage();
            } else {
                message = "";
            }
        }

        String report = buildReport(throwable);
        String assertMsg = "EXCEPTION: " + message + ": " + report;
        Logger.logWarningMessage(assertMsg);

        // When DebugFlags.enabled is set, every key except REPORTED_EXCEPTION goes to
        // Logger.reportAssertionFailure; REPORTED_EXCEPTION always takes the event path.
        if (DebugFlags.enabled && exceptionKey != HandledExceptionKeys.REPORTED_EXCEPTION) {
            Logger.reportAssertionFailure(assertMsg);
        } else {
            // The "exk" value falls back from the key name to the throwable's class name, then to
            // "unknown". The logs are sent through LogFormatter rather than as the joined report.
            EventsSenderHolder.getEventsSender().send(
                new EventsSender.Event(
                    "E",
                    "exk", exceptionKey != null ? exceptionKey.name() : throwable != null ? throwable.getClass().getName() : "unknown",
                    "ext", Thread.currentThread().getName(),
                    "exmsg", message,
                    "exst", throwable != null ? Arrays.toString(throwable.getStackTrace()) : "",
                    "exv", "",
                    "exl", LogFormatter.formatLogs(logs)
                )
            );
        }
        // Clearing means each report carries only the lines logged since the previous report; this
        // line is not reached if the assertion path throws.
        logs.clear();
    }

    public void reportException(HandledExceptionKeys exceptionKey, Throwable throwable) {
        reportException(exceptionKey, null, throwable);
    }

    /**
     * Lazy creation under the class lock, so every call synchronizes.
     */
    public static synchronized ExceptionReporter getInstance() {
        if (instance == null) {
            instance = new ExceptionReporter();
        }

        return instance;
    }

    private ExceptionReporter() {
        //do nothing
    }

    public static class ExceptionFormatter {

        public String format(String threadName, Throwable throwable) {
            if (throwable == null) {
                return "No throwable";
            }

            // Only one level is unwrapped: the direct cause replaces the throwable, and deeper
            // causes are not followed.
            if (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }

            String mthClassName = "N/A";
            String mthName = "N/A";
            int lineNum = -1;
            String stacktrace = "";

            String threadRef = threadName == null ? "" : "[" + threadName + "]";
            String message = throwable.getMessage();

            StackTraceElement[] stackTrace = throwable.getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                StringWriter stack = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stack));
                stacktrace = stack.toString();

                StackTraceElement mainStackElem = getAppStackElement(throwable);
                if(mainStackElem != null){
                    mthClassName     = mainStackElem.getClassName();
                    mthName          = mainStackElem.getMethodName();
                    lineNum          = mainStackElem.getLineNumber();
                }
            }

            // For example "a.b.Foo::run#42 boom [main]" followed by the printed trace. Without
            // stack frames the header reads "N/A::N/A#-1".
            return String.format(Locale.ENGLISH, "%s::%s#%d %s %s\n%s",
                mthClassName, mthName, lineNum,
                message, threadRef, stacktrace);
        }

    }
}
