/*
 * Stand-in for the app's native crash handler library libnativeCrashHandler-lib (JNI of
 * fi.draneto.redecor.NativeCrashHandler). The real library installs signal handlers that write a
 * crash record to a file. A JVM cannot take a real SIGSEGV, so this one keeps the file path at
 * initSignalHandler and, at crashWithSIGSEGV, writes to that file the record the handler would
 * write, and returns.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char crash_path[4096];
static int debug_flag;

/* Keeps the crash file path and the flag telling whether the model is on the app's list. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_NativeCrashHandler_initSignalHandler(JNIEnv *env, jclass cls, jstring path, jboolean debug) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(crash_path, sizeof crash_path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    debug_flag = debug ? 1 : 0;
}

/* Forgets the crash file path. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_NativeCrashHandler_deinitSignalHandler(JNIEnv *env, jclass cls) {
    crash_path[0] = '\0';
    debug_flag = 0;
}

/* Appends the record of a SIGSEGV to the crash file; does nothing before initSignalHandler. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_NativeCrashHandler_crashWithSIGSEGV(JNIEnv *env, jclass cls) {
    char stamp[32];
    time_t now;
    FILE *f;
    if (crash_path[0] == '\0') {
        return;
    }
    f = fopen(crash_path, "a");
    if (f == NULL) {
        return;
    }
    now = time(NULL);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", gmtime(&now));
    fprintf(f, "%s UTC: signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0 (listed model: %s)\n",
            stamp, debug_flag ? "yes" : "no");
    fclose(f);
}
