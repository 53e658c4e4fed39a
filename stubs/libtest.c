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
#include <stdio.h>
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

/* A copy of a Java string's UTF-8. */
static char *chars(JNIEnv *env, jstring string) {
    const char *utf = (*env)->GetStringUTFChars(env, string, NULL);
    char *result = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, string, utf);
    return result;
}

/*
 * An ArrayList of the records of the file at path, each an object of className whose three String
 * fields take a record's three fields; fields from firstUrl on are URLs. Null when nothing came.
 */
static jobject objects(JNIEnv *env, const char *path, const char *className, const char **names, int firstUrl) {
    char *body = fetch(env, path);
    if (body == NULL) return NULL;
    jclass objectClass = (*env)->FindClass(env, className);
    jobject list = new_list(env);
    int found = 0, count;
    char *text = body, *fields[3];
    while ((count = next_record(&text, fields, 3)) > 0) {
        if (count < 3) continue;
        jobject object = (*env)->AllocObject(env, objectClass);
        for (int i = 0; i < 3; i++) {
            if (i < firstUrl) set_string(env, object, names[i], fields[i]);
            else set_url(env, object, names[i], fields[i]);
        }
        add(env, list, object);
        (*env)->DeleteLocalRef(env, object);
        found++;
    }
    free(body);
    return found ? list : NULL;
}

/* One app a line, SERVER/FILE: name|package|icon. */
static jobject apps(JNIEnv *env, jstring server, const char *file) {
    static const char *names[] = {"appName", "appPKGName", "appIconURL"};
    char *name = chars(env, server);
    char *path = malloc(strlen(name) + strlen(file) + 2);
    sprintf(path, "%s/%s", name, file);
    free(name);
    jobject list = objects(env, path, APPUNIT, names, 2);
    free(path);
    return list;
}

JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getAllPublicApps(
        JNIEnv *env, jobject self, jobject context, jstring server) {
    return apps(env, server, "publicapps.txt");
}

JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getAllApps(
        JNIEnv *env, jobject self, jobject context, jstring server) {
    return apps(env, server, "apps.txt");
}

/* The URLs of a listing's pages, one page path a line: SERVER/LISTING/pages.txt?id=PAGEID&ms=MS. */
JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getAllPages(
        JNIEnv *env, jobject self, jobject context, jstring server, jstring pageName, jstring pageId, jstring ms) {
    char *parts[] = {chars(env, server), chars(env, pageName), chars(env, pageId), chars(env, ms)};
    char *path = malloc(strlen(parts[0]) + strlen(parts[1]) + strlen(parts[2]) + strlen(parts[3]) + 24);
    sprintf(path, "%s/%s/pages.txt?id=%s&ms=%s", parts[0], parts[1], parts[2], parts[3]);
    for (int i = 0; i < 4; i++) free(parts[i]);
    char *body = fetch(env, path);
    free(path);
    if (body == NULL) return NULL;
    jobject list = new_list(env);
    int found = 0;
    char *text = body, *fields[1];
    while (next_record(&text, fields, 1) > 0) {
        char *url = absolute(env, fields[0]);
        jstring page = (*env)->NewStringUTF(env, url);
        free(url);
        add(env, list, page);
        (*env)->DeleteLocalRef(env, page);
        found++;
    }
    free(body);
    return found ? list : NULL;
}

/* The walls of a page, one a line: name|thumb|big. */
JNIEXPORT jobject JNICALL Java_com_hd_desktop_asian_beauty_girls_acv_AcvBase_getPageData(
        JNIEnv *env, jobject self, jobject context, jstring url) {
    static const char *names[] = {"name", "thumb", "big"};
    char *path = chars(env, url);
    jobject list = objects(env, path, "com/hd/desktop/asian/beauty/girls/Wall", names, 1);
    free(path);
    return list;
}
