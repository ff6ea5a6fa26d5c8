/*
 * Stand-in for the native render engine librdengine (JNI of fi.draneto.redecor.Engine). It draws
 * nothing: it keeps what it is given (size, paths, scene, view, materials, frames rendered), and
 * save writes a placeholder picture, a 1x1 grey PPM whose comment line states what was kept.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int size;
static char engine_path[4096];
static char resources_path[4096];
static int scene_loaded;
static char scene_prefix[4096];
static int view_index;
static int materials_set;
static long frames;

/* Copies a Java string into buf ("" for null). */
static void copy_string(JNIEnv *env, jstring s, char *buf, size_t len) {
    const char *c;
    buf[0] = '\0';
    if (s == NULL) {
        return;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Calls an int method without arguments. */
static jint call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* True when json is one JSON object or array with at least one member (parsed with org.json). */
static int json_non_empty(JNIEnv *env, jstring json) {
    jclass tokener_class, object_class, array_class;
    jobject tokener, value;
    int result = 0;
    if (json == NULL) {
        return 0;
    }
    tokener_class = (*env)->FindClass(env, "org/json/JSONTokener");
    object_class = (*env)->FindClass(env, "org/json/JSONObject");
    array_class = (*env)->FindClass(env, "org/json/JSONArray");
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    tokener = (*env)->NewObject(env, tokener_class, (*env)->GetMethodID(env, tokener_class, "<init>", "(Ljava/lang/String;)V"), json);
    value = (*env)->CallObjectMethod(env, tokener, (*env)->GetMethodID(env, tokener_class, "nextValue", "()Ljava/lang/Object;"));
    if (!(*env)->ExceptionCheck(env)
            && (*env)->CallCharMethod(env, tokener, (*env)->GetMethodID(env, tokener_class, "nextClean", "()C")) == 0
            && !(*env)->ExceptionCheck(env)) {
        if ((*env)->IsInstanceOf(env, value, object_class) || (*env)->IsInstanceOf(env, value, array_class)) {
            result = call_int(env, value, "length") > 0;
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        result = 0;
    }
    return result;
}

/* The engine renders at full resolution. */
JNIEXPORT jboolean JNICALL Java_fi_draneto_redecor_Engine_isHalfRender(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

/* Keeps the frame size and the engine's and resources' paths. */
JNIEXPORT jboolean JNICALL Java_fi_draneto_redecor_Engine_prepare(JNIEnv *env, jclass cls, jint frame_size, jstring engine, jstring resources) {
    size = frame_size;
    copy_string(env, engine, engine_path, sizeof engine_path);
    copy_string(env, resources, resources_path, sizeof resources_path);
    return JNI_TRUE;
}

/* Writes the placeholder picture to to_path. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_Engine_save(JNIEnv *env, jclass cls, jobject surface, jstring to_path) {
    char path[4096];
    FILE *f;
    copy_string(env, to_path, path, sizeof path);
    f = fopen(path, "w");
    if (f == NULL) {
        return;
    }
    fprintf(f, "P3\n# rdengine stand-in: size %d, scene %s, view %d, materials %s, %ld frames rendered\n1 1\n255\n128 128 128\n",
            size, scene_loaded ? "loaded" : "none", view_index, materials_set ? "set" : "none", frames);
    fclose(f);
}

/* Loads the scene; true when its JSON parses and is not empty. */
JNIEXPORT jboolean JNICALL Java_fi_draneto_redecor_Engine_setScene(JNIEnv *env, jclass cls, jstring json, jstring prefix) {
    scene_loaded = json_non_empty(env, json);
    copy_string(env, prefix, scene_prefix, sizeof scene_prefix);
    return scene_loaded ? JNI_TRUE : JNI_FALSE;
}

/* Selects the view (camera) to render. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_Engine_setView(JNIEnv *env, jclass cls, jint index) {
    view_index = index;
}

/* Applies the materials when their JSON parses and is not empty. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_Engine_setMaterials(JNIEnv *env, jclass cls, jstring json) {
    if (json_non_empty(env, json)) {
        materials_set = 1;
    }
}

/* Renders one frame. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_Engine_render(JNIEnv *env, jclass cls) {
    frames++;
}

/* Drops everything kept. */
JNIEXPORT void JNICALL Java_fi_draneto_redecor_Engine_dispose(JNIEnv *env, jclass cls) {
    size = 0;
    engine_path[0] = '\0';
    resources_path[0] = '\0';
    scene_loaded = 0;
    scene_prefix[0] = '\0';
    view_index = 0;
    materials_set = 0;
    frames = 0;
}

/* The path that the file descriptor refers to, read from /proc/self/fd; "" when it cannot be read. */
JNIEXPORT jstring JNICALL Java_fi_draneto_redecor_Engine_readLink(JNIEnv *env, jclass cls, jint fd) {
    char link[64];
    char target[4096];
    ssize_t n;
    snprintf(link, sizeof link, "/proc/self/fd/%d", (int) fd);
    n = readlink(link, target, sizeof target - 1);
    target[n < 0 ? 0 : n] = '\0';
    return (*env)->NewStringUTF(env, target);
}
