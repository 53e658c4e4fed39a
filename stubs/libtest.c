/*
 * Stand-in for the native library "test" that AcvBase loads (System.loadLibrary("test")): the
 * maker's own prebuilt library, which can't be had. Only the members the app calls are here.
 *
 * Each call fetches a text file over HTTP from the server stand-in (stubs/java/server) and builds
 * the Java objects from it. The base URL of the servers is the system property stub.server, read
 * at every call (default http://127.0.0.1:8000/); the server name the app passes is a folder under
 * it. A file holds one record a line, fields split by '|'. A path that is not a URL is taken from
 * the base. A server that can't be reached, or an answer with no records, gives null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define APPUNIT "com/hd/desktop/asian/beauty/girls/AppUnit"

/* The base URL, ending with '/'. */
static char *base(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "stub.server"), (*env)->NewStringUTF(env, "http://127.0.0.1:8000/"));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    size_t n = strlen(chars);
    char *result = malloc(n + 2);
    strcpy(result, chars);
    if (n == 0 || result[n - 1] != '/') strcat(result, "/");
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return result;
}

/* The URL of a path: a URL stays as it is, anything else is taken from the base. */
static char *absolute(JNIEnv *env, const char *path) {
    if (strncmp(path, "http://", 7) == 0 || strncmp(path, "https://", 8) == 0) return strdup(path);
    char *root = base(env);
    char *result = malloc(strlen(root) + strlen(path) + 1);
    strcpy(result, root);
    strcat(result, path);
    free(root);
    return result;
}

/* The body of a GET on the URL of path, through the JVM's java.net.URL; NULL on any error. */
static char *fetch(JNIEnv *env, const char *path) {
    char *url = absolute(env, path);
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jobject u = (*env)->NewObject(env, urlClass,
            (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, url));
    free(url);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    jobject in = (*env)->CallObjectMethod(env, u,
            (*env)->GetMethodID(env, urlClass, "openStream", "()Ljava/io/InputStream;"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    jclass streamClass = (*env)->GetObjectClass(env, in);
    jbyteArray bytes = (*env)->CallObjectMethod(env, in,
            (*env)->GetMethodID(env, streamClass, "readAllBytes", "()[B"));
    jthrowable error = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, streamClass, "close", "()V"));
    (*env)->ExceptionClear(env);
    if (error != NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *body = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) body);
    body[n] = '\0';
    return body;
}

/* Splits the next line of *text into at most max fields; returns their count, 0 at the end. */
static int next_record(char **text, char **fields, int max) {
    while (**text == '\n' || **text == '\r') (*text)++;
    if (**text == '\0') return 0;
    char *line = *text;
    char *end = line + strcspn(line, "\r\n");
    *text = *end ? end + 1 : end;
    *end = '\0';
    int count = 0;
    for (char *field = line; count < max; field++) {
        fields[count++] = field;
        field = strchr(field, '|');
        if (field == NULL) break;
        *field = '\0';
    }
    return count;
}

static jobject new_list(JNIEnv *env) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
}

static void add(JNIEnv *env, jobject list, jobject item) {
    jclass listClass = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), item);
}

static void set_string(JNIEnv *env, jobject object, const char *name, const char *value) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, "Ljava/lang/String;");
    (*env)->SetObjectField(env, object, field, (*env)->NewStringUTF(env, value));
}

static void set_url(JNIEnv *env, jobject object, const char *name, const char *path) {
    char *url = absolute(env, path);
    set_string(env, object, name, url);
    free(url);
}

/* One app a line: name|package|icon. */
static jobject apps(JNIEnv *env, jstring server, const char *file) {
    const char *name = (*env)->GetStringUTFChars(env, server, NULL);
    char *path = malloc(strlen(name) + strlen(file) + 2);
    strcpy(path, name);
    strcat(path, "/");
    strcat(path, file);
    (*env)->ReleaseStringUTFChars(env, server, name);
    char *body = fetch(env, path);
    free(path);
    if (body == NULL) return NULL;
    jclass appClass = (*env)->FindClass(env, APPUNIT);
    jobject list = new_list(env);
    int found = 0;
    char *text = body, *fields[3];
    int count;
    while ((count = next_record(&text, fields, 3)) > 0) {
        if (count < 3) continue;
        jobject app = (*env)->AllocObject(env, appClass);
        set_string(env, app, "appName", fields[0]);
        set_string(env, app, "appPKGName", fields[1]);
        set_url(env, app, "appIconURL", fields[2]);
        add(env, list, app);
        (*env)->DeleteLocalRef(env, app);
        found++;
    }
    free(body);
    return found ? list : NULL;
}

JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getAllPublicApps(
        JNIEnv *env, jobject self, jobject context, jstring server) {
    return apps(env, server, "publicapps.txt");
}

JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getAllApps(
        JNIEnv *env, jobject self, jobject context, jstring server) {
    return apps(env, server, "apps.txt");
}
