/*
 * Stand-in for panortc, the native engine library of this SDK (media engine, signalling server
 * client, whiteboard renderer). That library cannot be had here and is not rebuilt. Every native
 * method that the SDK's Java classes declare has a JNI function below. It does nothing and returns
 * 0 / null / false, except where the Java side or the app waits for an answer:
 *  - createRtcEngine returns a new non-zero handle, nativeGetSdkVersion says it is this stand-in;
 *  - the callback objects the Java side registers are kept as global references, and the requests
 *    that wait for an answer (channel join, group join/leave/dismiss/default/observe, message
 *    service ready and subscribe, remote-control request, video-stream start, whiteboard and
 *    annotation role changes) are answered at once, with success, through them;
 *  - createVideoStream hands out new stream ids, getCaptureDevice returns the device last set for
 *    a stream (and so does CocoNativeCapturerObserver's nativeGetDeviceName, whose capture source
 *    handle is taken to be a stream id), getCaptureDeviceList the host cameras, volume getters what
 *    their setter stored, and the external player pulls silence;
 *  - per engine handle it keeps what the app reads back: the external player's enable state, the
 *    audio indication with its interval, and per whiteboard its tool type, scale factor, pages
 *    (page 1 of 1 at first) and the documents its add/create calls hand out ids for ("doc-<n>",
 *    listed until deleted, one made current by switchDoc), per annotation its tool type;
 *  - PLogger's printLog appends each line to panortc.log in the directory initLogger gave.
 * No peers, media, files or other events are invented. The shader loaders return null.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define JFN(c, m) JFN_(c, m)
#define JFN_(c, m) Java_##c##_##m
#define IMPL(c) com_welvavia_rtc_impl_##c
#define VIDEO(c) com_welvavia_rtc_video_##c
#define COCO(c) com_welvavia_coco_impl_##c
#define PANOAPI(c) video_pano_rtc_api_##c
#define SCREEN(c) video_pano_rtc_impl_screen_##c
#define WB(c) video_pano_rtc_impl_whiteboard_##c

/* Functions that only return the default value; the JNI arguments are not read. */
#define V0(c, m) JNIEXPORT void JNICALL JFN(c, m)(JNIEnv *env, jobject self) {}
#define I0(c, m) JNIEXPORT jint JNICALL JFN(c, m)(JNIEnv *env, jobject self) { return 0; }
#define J0(c, m) JNIEXPORT jlong JNICALL JFN(c, m)(JNIEnv *env, jobject self) { return 0; }
#define Z0(c, m) JNIEXPORT jboolean JNICALL JFN(c, m)(JNIEnv *env, jobject self) { return JNI_FALSE; }
#define F0(c, m) JNIEXPORT jfloat JNICALL JFN(c, m)(JNIEnv *env, jobject self) { return 0; }
#define N0(c, m) JNIEXPORT jobject JNICALL JFN(c, m)(JNIEnv *env, jobject self) { return NULL; }

/* Registered callback objects and remembered strings, keyed by kind, engine handle and id. */
#define SLOTS 256
static struct {
    char key[160];
    jlong handle;
    jobject ref;
} slots[SLOTS];

static void keyOf(JNIEnv *env, char *key, const char *kind, jstring id, int number) {
    const char *text = id ? (*env)->GetStringUTFChars(env, id, NULL) : "";
    snprintf(key, 160, "%s/%d/%s", kind, number, text);
    if (id) {
        (*env)->ReleaseStringUTFChars(env, id, text);
    }
}

static int find(const char *key, jlong handle) {
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].ref && slots[i].handle == handle && strcmp(slots[i].key, key) == 0) {
            return i;
        }
    }
    return -1;
}

static void keep(JNIEnv *env, jlong handle, const char *kind, jstring id, int number, jobject obj) {
    char key[160];
    keyOf(env, key, kind, id, number);
    int i = find(key, handle);
    if (i >= 0) {
        (*env)->DeleteGlobalRef(env, slots[i].ref);
        slots[i].ref = NULL;
    }
    for (i = 0; obj && i < SLOTS; i++) {
        if (!slots[i].ref) {
            strcpy(slots[i].key, key);
            slots[i].handle = handle;
            slots[i].ref = (*env)->NewGlobalRef(env, obj);
            return;
        }
    }
}

static jobject kept(JNIEnv *env, jlong handle, const char *kind, jstring id, int number) {
    char key[160];
    keyOf(env, key, kind, id, number);
    int i = find(key, handle);
    return i >= 0 ? slots[i].ref : NULL;
}

/* Numbers kept for the Java side to read back, keyed like the slots; a new one starts at initial. */
static struct {
    char key[160];
    jlong handle;
    double number;
} values[SLOTS];

static double *value(JNIEnv *env, jlong handle, const char *kind, jstring id, double initial) {
    static double spare;
    char key[160];
    keyOf(env, key, kind, id, 0);
    int unused = -1;
    for (int i = 0; i < SLOTS; i++) {
        if (values[i].key[0] && values[i].handle == handle && strcmp(values[i].key, key) == 0) {
            return &values[i].number;
        }
        if (!values[i].key[0] && unused < 0) {
            unused = i;
        }
    }
    if (unused < 0) {
        return &spare;
    }
    strcpy(values[unused].key, key);
    values[unused].handle = handle;
    values[unused].number = initial;
    return &values[unused].number;
}

static void forget(JNIEnv *env, jlong handle) {
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].ref && slots[i].handle == handle) {
            (*env)->DeleteGlobalRef(env, slots[i].ref);
            slots[i].ref = NULL;
        }
        if (values[i].handle == handle) {
            values[i].key[0] = 0;
        }
    }
}

/* Calls a void Java method on a registered object, if there is one. */
static void answer(JNIEnv *env, jobject target, const char *name, const char *sig, ...) {
    if (!target) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    if (method) {
        va_list args;
        va_start(args, sig);
        (*env)->CallVoidMethodV(env, target, method, args);
        va_end(args);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* PLogger */
static char logDir[1024];

JNIEXPORT void JNICALL JFN(IMPL(PLogger), initLogger)(JNIEnv *env, jclass cls, jstring dir) {
    const char *text = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(logDir, sizeof(logDir), "%s", text);
    (*env)->ReleaseStringUTFChars(env, dir, text);
}

JNIEXPORT void JNICALL JFN(IMPL(PLogger), printLog)(JNIEnv *env, jclass cls, jint level, jstring tag, jstring content) {
    char path[1100];
    snprintf(path, sizeof(path), "%s/panortc.log", logDir);
    FILE *file = logDir[0] && tag && content ? fopen(path, "a") : NULL;
    if (file) {
        const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
        const char *c = (*env)->GetStringUTFChars(env, content, NULL);
        fprintf(file, "%d %s: %s\n", level, t, c);
        (*env)->ReleaseStringUTFChars(env, tag, t);
        (*env)->ReleaseStringUTFChars(env, content, c);
        fclose(file);
    }
}

/* Engine */
static jlong lastHandle;
static jint recordVolume, playoutVolume;

JNIEXPORT jlong JNICALL JFN(IMPL(RtcEngineImpl), createRtcEngine)(JNIEnv *env, jobject self) {
    return ++lastHandle;
}

JNIEXPORT void JNICALL JFN(IMPL(RtcEngineImpl), destroyRtcEngine)(JNIEnv *env, jobject self, jlong h) {
    forget(env, h);
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcEngineImpl), initRtcEngine)(JNIEnv *env, jobject self, jlong h, jobject config, jobject cb) {
    keep(env, h, "engine", NULL, 0, cb);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcEngineImpl), joinChannel)(JNIEnv *env, jobject self, jlong h, jstring channel, jlong userId, jobject config) {
    answer(env, kept(env, h, "engine", NULL, 0), "onChannelJoinConfirm", "(I)V", 0);
    return 0;
}

JNIEXPORT jstring JNICALL JFN(IMPL(RtcEngineImpl), nativeGetSdkVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0.2.0 (panortc stand-in)");
}

#define VOLUME(c) \
    JNIEXPORT jint JNICALL JFN(c, setRecordDeviceVolume)(JNIEnv *env, jobject self, jlong h, jint v) { recordVolume = v; return 0; } \
    JNIEXPORT jint JNICALL JFN(c, getRecordDeviceVolume)(JNIEnv *env, jobject self) { return recordVolume; } \
    JNIEXPORT jint JNICALL JFN(c, setPlayoutDeviceVolume)(JNIEnv *env, jobject self, jlong h, jint v) { playoutVolume = v; return 0; } \
    JNIEXPORT jint JNICALL JFN(c, getPlayoutDeviceVolume)(JNIEnv *env, jobject self) { return playoutVolume; }
VOLUME(IMPL(RtcEngineImpl))
VOLUME(IMPL(RtcAudioDeviceMgrImpl))

JNIEXPORT jint JNICALL JFN(IMPL(RtcEngineImpl), setAudioIndicationWithInterval)(JNIEnv *env, jobject self, jlong h, jobject indication, jint interval) {
    keep(env, h, "indication", NULL, 0, indication);
    *value(env, h, "indication", NULL, 0) = interval;
    return 0;
}

/* Message service: ready as soon as a callback is set (state 1 is MessageServiceState.Available). */
JNIEXPORT jint JNICALL JFN(IMPL(RtcMessageServiceImpl), setCallback)(JNIEnv *env, jobject self, jlong h, jobject cb) {
    keep(env, h, "message", NULL, 0, cb);
    answer(env, cb, "onServiceStateChanged", "(II)V", 1, 0);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcMessageServiceImpl), subscribe)(JNIEnv *env, jobject self, jlong h, jstring topic) {
    answer(env, kept(env, h, "message", NULL, 0), "onSubscribeResult", "(Ljava/lang/String;I)V", topic, 0);
    return 0;
}

/* Groups */
JNIEXPORT jint JNICALL JFN(IMPL(RtcGroupMgrImpl), setCallback)(JNIEnv *env, jobject self, jlong h, jobject cb) {
    keep(env, h, "group", NULL, 0, cb);
    return 0;
}

#define GROUP(m, event, sig, ...) \
    JNIEXPORT jint JNICALL JFN(IMPL(RtcGroupMgrImpl), m)(JNIEnv *env, jobject self, jlong h, jstring group) { \
        answer(env, kept(env, h, "group", NULL, 0), event, sig, __VA_ARGS__); \
        return 0; \
    }
GROUP(joinGroup, "onGroupJoinConfirm", "(Ljava/lang/String;I)V", group, 0)
GROUP(leaveGroup, "onGroupLeaveIndication", "(Ljava/lang/String;I)V", group, 0)
GROUP(dismissGroup, "onGroupDismissConfirm", "(Ljava/lang/String;I)V", group, 0)
GROUP(setDefaultGroup, "onGroupDefaultUpdateIndication", "(Ljava/lang/String;)V", group)
GROUP(observeGroup, "onGroupObserveConfirm", "(Ljava/lang/String;I)V", group, 0)

JNIEXPORT jint JNICALL JFN(IMPL(RtcGroupMgrImpl), observeAllGroups)(JNIEnv *env, jobject self, jlong h) {
    answer(env, kept(env, h, "group", NULL, 0), "onGroupObserveConfirm", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "#"), 0);
    return 0;
}

/* Remote control */
JNIEXPORT jint JNICALL JFN(IMPL(RtcRemoteControllerImpl), setCallback)(JNIEnv *env, jobject self, jlong h, jobject cb) {
    keep(env, h, "remote", NULL, 0, cb);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcRemoteControllerImpl), requestControl)(JNIEnv *env, jobject self, jlong h, jlong userId, jboolean elevation) {
    answer(env, kept(env, h, "remote", NULL, 0), "onRemoteControlResponse", "(JI)V", userId, 0);
    return 0;
}

/* Video streams and devices */
static jint lastStreamId;

JNIEXPORT jint JNICALL JFN(IMPL(RtcVideoStreamMgrImpl), setCallback)(JNIEnv *env, jobject self, jlong h, jobject cb) {
    keep(env, h, "stream", NULL, 0, cb);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcVideoStreamMgrImpl), setCaptureDevice)(JNIEnv *env, jobject self, jlong h, jint streamId, jstring device) {
    keep(env, h, "device", NULL, streamId, device);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcVideoStreamMgrImpl), createVideoStream)(JNIEnv *env, jobject self, jlong h, jstring device) {
    JFN(IMPL(RtcVideoStreamMgrImpl), setCaptureDevice)(env, self, h, ++lastStreamId, device);
    return lastStreamId;
}

JNIEXPORT jstring JNICALL JFN(IMPL(RtcVideoStreamMgrImpl), getCaptureDevice)(JNIEnv *env, jobject self, jlong h, jint streamId) {
    jobject device = kept(env, h, "device", NULL, streamId);
    return device ? (*env)->NewLocalRef(env, device) : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcVideoStreamMgrImpl), startVideo)(JNIEnv *env, jobject self, jlong h, jint streamId, jobject render, jint profile) {
    answer(env, kept(env, h, "stream", NULL, 0), "onVideoStartResult", "(II)V", streamId, 0);
    return 0;
}

/* The cameras of the CameraManager of the context GlobalRef keeps, each named by its device id
 * "Camera <id>, Facing <front|back>" (the form RtcVideoStreamMgrImpl.getCameraId reads back; a
 * lens not facing front is listed as back). Empty without a context or when the service throws. */
JNIEXPORT jobjectArray JNICALL JFN(IMPL(RtcVideoDeviceMgrImpl), getCaptureDeviceList)(JNIEnv *env, jobject self, jlong h) {
    jclass cls = (*env)->FindClass(env, "com/welvavia/rtc/api/model/RtcDeviceInfo");
    jclass global = (*env)->FindClass(env, "com/welvavia/rtc/impl/GlobalRef");
    jclass context = (*env)->FindClass(env, "android/content/Context");
    jclass cameras = (*env)->FindClass(env, "android/hardware/camera2/CameraManager");
    jclass camera = (*env)->FindClass(env, "android/hardware/camera2/CameraCharacteristics");
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jobject app = (*env)->GetStaticObjectField(env, global,
        (*env)->GetStaticFieldID(env, global, "applicationContext", "Landroid/content/Context;"));
    jobject manager = app ? (*env)->CallObjectMethod(env, app, (*env)->GetMethodID(env, context, "getSystemService",
        "(Ljava/lang/String;)Ljava/lang/Object;"), (*env)->NewStringUTF(env, "camera")) : NULL;
    jobjectArray ids = manager ? (*env)->CallObjectMethod(env, manager,
        (*env)->GetMethodID(env, cameras, "getCameraIdList", "()[Ljava/lang/String;")) : NULL;
    (*env)->ExceptionClear(env);
    jsize n = ids ? (*env)->GetArrayLength(env, ids) : 0;
    jobjectArray list = (*env)->NewObjectArray(env, n, cls, NULL);
    jmethodID characteristics = (*env)->GetMethodID(env, cameras, "getCameraCharacteristics",
        "(Ljava/lang/String;)Landroid/hardware/camera2/CameraCharacteristics;");
    jmethodID get = (*env)->GetMethodID(env, camera, "get",
        "(Landroid/hardware/camera2/CameraCharacteristics$Key;)Ljava/lang/Object;");
    jobject lensFacing = (*env)->GetStaticObjectField(env, camera, (*env)->GetStaticFieldID(env, camera,
        "LENS_FACING", "Landroid/hardware/camera2/CameraCharacteristics$Key;"));
    jmethodID intValue = (*env)->GetMethodID(env, integer, "intValue", "()I");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jfieldID deviceId = (*env)->GetFieldID(env, cls, "deviceId", "Ljava/lang/String;");
    jfieldID name = (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;");
    for (jsize i = 0; i < n; i++) {
        jstring id = (*env)->GetObjectArrayElement(env, ids, i);
        jobject info = (*env)->CallObjectMethod(env, manager, characteristics, id);
        jobject facing = info ? (*env)->CallObjectMethod(env, info, get, lensFacing) : NULL;
        (*env)->ExceptionClear(env);
        char device[160];
        const char *text = (*env)->GetStringUTFChars(env, id, NULL);
        /* 0 is CameraCharacteristics.LENS_FACING_FRONT */
        snprintf(device, sizeof(device), "Camera %s, Facing %s", text,
                 facing && (*env)->CallIntMethod(env, facing, intValue) == 0 ? "front" : "back");
        (*env)->ReleaseStringUTFChars(env, id, text);
        jstring value = (*env)->NewStringUTF(env, device);
        jobject item = (*env)->NewObject(env, cls, init);
        (*env)->SetObjectField(env, item, deviceId, value);
        (*env)->SetObjectField(env, item, name, value);
        (*env)->SetObjectArrayElement(env, list, i, item);
        (*env)->DeleteLocalRef(env, id);
        (*env)->DeleteLocalRef(env, info);
        (*env)->DeleteLocalRef(env, facing);
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, item);
    }
    return list;
}

/* Native code creates each CocoNativeCapturerObserver with the handle of its capture source. Here
 * that handle is the id of the video stream being captured, so the device name is the device last
 * set for that stream (createVideoStream / setCaptureDevice) on a live engine, "" before one is
 * set, as getCaptureDevice answers. */
JNIEXPORT jstring JNICALL JFN(COCO(CocoNativeCapturerObserver), nativeGetDeviceName)(JNIEnv *env, jclass cls, jlong source) {
    char key[160];
    snprintf(key, sizeof(key), "device/%d/", (int) source);
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].ref && strcmp(slots[i].key, key) == 0) {
            return (*env)->NewLocalRef(env, slots[i].ref);
        }
    }
    return (*env)->NewStringUTF(env, "");
}

/* Whiteboards and annotations: a role change is confirmed with the new role. A board keeps its
 * tool type and scale factor, its pages and its documents; an annotation its tool type. */
JNIEXPORT jint JNICALL JFN(IMPL(RtcWhiteboardImpl), setCallback)(JNIEnv *env, jobject self, jlong h, jstring wbId, jobject cb) {
    keep(env, h, "whiteboard", wbId, 0, cb);
    return 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcWhiteboardImpl), setRoleType)(JNIEnv *env, jobject self, jlong h, jstring wbId, jint role) {
    answer(env, kept(env, h, "whiteboard", wbId, 0), "onRoleTypeChanged", "(I)V", role);
    return 0;
}

JNIEXPORT jint JNICALL JFN(WB(AnnoNative), AnnoSetCallback)(JNIEnv *env, jclass cls, jlong h, jstring annoId, jobject cb) {
    keep(env, h, "annotation", annoId, 0, cb);
    return 0;
}

JNIEXPORT jint JNICALL JFN(WB(AnnoNative), AnnoSetRoleType)(JNIEnv *env, jclass cls, jlong h, jstring annoId, jint role) {
    answer(env, kept(env, h, "annotation", annoId, 0), "onAnnoRoleChanged", "(I)V", role);
    return 0;
}

#define KEPT(c, kind, set, get, type) \
    JNIEXPORT jint JNICALL JFN(c, set)(JNIEnv *env, jobject self, jlong h, jstring id, type v) { *value(env, h, kind, id, 0) = v; return 0; } \
    JNIEXPORT type JNICALL JFN(c, get)(JNIEnv *env, jobject self, jlong h, jstring id) { return (type) *value(env, h, kind, id, 0); }
KEPT(IMPL(RtcWhiteboardImpl), "tool", setToolType, getToolType, jint)
KEPT(IMPL(RtcWhiteboardImpl), "scale", setCurrentScaleFactor, getCurrentScaleFactor, jfloat)
KEPT(WB(AnnoNative), "annotation-tool", AnnoSetToolType, AnnoGetToolType, jint)

/* Pages: a fresh board shows page 1 of 1, a page added with auto-switch becomes current, the last
 * page is never removed, and a number outside 1..total goes to the last page. */
static jint insertPageAt(double *current, double *total, jint number, jboolean autoSwitch) {
    number = number < 1 || number > *total ? *total + 1 : number;
    *total += 1;
    *current = autoSwitch ? number : *current >= number ? *current + 1 : *current;
    return 0;
}

static jint removePageAt(double *current, double *total, jint number) {
    if (number < 1 || number > *total) {
        return -5; /* InvalidIndex */
    }
    if (*total == 1) {
        return -4; /* InvalidState */
    }
    *total -= 1;
    if (*current > number || *current > *total) {
        *current -= 1;
    }
    return 0;
}

static jint movePage(double *current, double *total, jint number) {
    *current = number < 1 || number > *total ? *total : number;
    return 0;
}

#define PAGE(m, call, ...) \
    JNIEXPORT jint JNICALL JFN(IMPL(RtcWhiteboardImpl), m)(JNIEnv *env, jobject self, jlong h, jstring wbId, ##__VA_ARGS__) { \
        double *current = value(env, h, "page", wbId, 1), *total = value(env, h, "pages", wbId, 1); \
        return call; \
    }
PAGE(addPage, insertPageAt(current, total, 0, autoSwitch), jboolean autoSwitch)
PAGE(insertPage, insertPageAt(current, total, number, autoSwitch), jint number, jboolean autoSwitch)
PAGE(removePage, removePageAt(current, total, number), jint number)
PAGE(removePageWithSync, removePageAt(current, total, number), jint number, jboolean sync)
PAGE(gotoPage, movePage(current, total, number), jint number)
PAGE(nextPage, movePage(current, total, *current + 1))
PAGE(prevPage, movePage(current, total, *current > 1 ? *current - 1 : 1))
PAGE(getCurrentPageNumber, (jint) *current)
PAGE(getTotalNumberOfPages, (jint) *total)

/* Documents: each add or create call hands out a new id "doc-<n>", kept until it is deleted. */
static int lastDocId;

static jstring newDoc(JNIEnv *env, jlong h, jstring wbId) {
    char id[32];
    snprintf(id, sizeof(id), "doc-%d", ++lastDocId);
    jstring doc = (*env)->NewStringUTF(env, id);
    keep(env, h, "doc", wbId, lastDocId, doc);
    return doc;
}

/* The number of a document of the board, 0 if it has no such document. */
static int docNumber(JNIEnv *env, jlong h, jstring wbId, jstring id) {
    int number = 0;
    if (id) {
        const char *text = (*env)->GetStringUTFChars(env, id, NULL);
        sscanf(text, "doc-%d", &number);
        (*env)->ReleaseStringUTFChars(env, id, text);
    }
    return kept(env, h, "doc", wbId, number) ? number : 0;
}

#define DOC(m) \
    JNIEXPORT jstring JNICALL JFN(IMPL(RtcWhiteboardImpl), m)(JNIEnv *env, jobject self, jlong h, jstring wbId) { return newDoc(env, h, wbId); }
DOC(addBackgroundImages)
DOC(addH5File)
DOC(addDoc)
DOC(addDocExtHtml)
DOC(addDocExtContents)
DOC(createDocFromImages)
DOC(createDoc)
DOC(createDocWithConfig)

JNIEXPORT jint JNICALL JFN(IMPL(RtcWhiteboardImpl), switchDoc)(JNIEnv *env, jobject self, jlong h, jstring wbId, jstring id) {
    int number = docNumber(env, h, wbId, id);
    if (number) {
        *value(env, h, "current-doc", wbId, 0) = number;
    }
    return number ? 0 : -7; /* NotExist */
}

JNIEXPORT jint JNICALL JFN(IMPL(RtcWhiteboardImpl), deleteDoc)(JNIEnv *env, jobject self, jlong h, jstring wbId, jstring id) {
    int number = docNumber(env, h, wbId, id);
    keep(env, h, "doc", wbId, number, NULL);
    return number ? 0 : -7; /* NotExist */
}

JNIEXPORT jstring JNICALL JFN(IMPL(RtcWhiteboardImpl), getCurrentFileId)(JNIEnv *env, jobject self, jlong h, jstring wbId) {
    jobject doc = kept(env, h, "doc", wbId, (int) *value(env, h, "current-doc", wbId, 0));
    return doc ? (*env)->NewLocalRef(env, doc) : NULL;
}

JNIEXPORT jobjectArray JNICALL JFN(IMPL(RtcWhiteboardImpl), enumerateFiles)(JNIEnv *env, jobject self, jlong h, jstring wbId) {
    int count = 0;
    for (int n = 1; n <= lastDocId; n++) {
        count += kept(env, h, "doc", wbId, n) != NULL;
    }
    jobjectArray files = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int n = 1, i = 0; n <= lastDocId; n++) {
        jobject doc = kept(env, h, "doc", wbId, n);
        if (doc) {
            (*env)->SetObjectArrayElement(env, files, i++, doc);
        }
    }
    return files;
}

JNIEXPORT jint JNICALL JFN(IMPL(PanoAnnotationMgrImpl), AnnoMgrSetCallback)(JNIEnv *env, jobject self, jlong h, jobject cb) {
    keep(env, h, "annotations", NULL, 0, cb);
    return 0;
}

/* External audio: the player keeps its state per handle; with no peers in the stand-in, the pulled
 * playout is silence. */
JNIEXPORT jint JNICALL JFN(IMPL(ExternalAudioPlayerImpl), setEnableStatus)(JNIEnv *env, jobject self, jlong h, jboolean enabled) {
    *value(env, h, "player", NULL, 0) = enabled;
    return 0;
}

JNIEXPORT jboolean JNICALL JFN(IMPL(ExternalAudioPlayerImpl), getEnableStatus)(JNIEnv *env, jobject self, jlong h) {
    return *value(env, h, "player", NULL, 0) != 0;
}

JNIEXPORT jint JNICALL JFN(IMPL(ExternalAudioPlayerImpl), pullData)(JNIEnv *env, jobject self, jlong h, jobject buf, jobject format) {
    char *data = (*env)->GetDirectBufferAddress(env, buf);
    jclass cls = (*env)->GetObjectClass(env, buf);
    jint position = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "position", "()I"));
    jint limit = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "limit", "()I"));
    if (data) {
        memset(data + position, 0, limit - position);
        (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;"), limit);
    }
    (*env)->DeleteLocalRef(env, cls);
    return 0;
}

/* Everything else: the default value. */

/* com.welvavia.coco.impl.CocoNativeCapturerObserver */
V0(COCO(CocoNativeCapturerObserver), nativeCapturerStarted)
V0(COCO(CocoNativeCapturerObserver), nativeCapturerStopped)
V0(COCO(CocoNativeCapturerObserver), nativeOnFrameCaptured)

/* com.welvavia.rtc.impl.CameraControllerImpl */
I0(IMPL(CameraControllerImpl), setCameraExposurePoint)
I0(IMPL(CameraControllerImpl), setCameraFocusPoint)

/* com.welvavia.rtc.impl.ExternalAudioRecorderImpl */
I0(IMPL(ExternalAudioRecorderImpl), pushData)
I0(IMPL(ExternalAudioRecorderImpl), pushDataArray)
I0(IMPL(ExternalAudioRecorderImpl), setEnableStatus)

/* com.welvavia.rtc.impl.PLogger */
V0(IMPL(PLogger), flushLog)

/* com.welvavia.rtc.impl.PanoCoursePageFactory */
V0(IMPL(PanoCoursePageFactory), onSnapshotComplete)
V0(IMPL(PanoCoursePageFactory), onUrlChange)

/* com.welvavia.rtc.impl.ProxyVideoRender */
I0(IMPL(ProxyVideoRender), setMirror)
I0(IMPL(ProxyVideoRender), setScalingType)

/* com.welvavia.rtc.impl.RtcAudioDeviceMgrImpl */
I0(IMPL(RtcAudioDeviceMgrImpl), getPlayoutLevel)
I0(IMPL(RtcAudioDeviceMgrImpl), getRecordingLevel)
I0(IMPL(RtcAudioDeviceMgrImpl), setMicrophoneMuteStatus)
I0(IMPL(RtcAudioDeviceMgrImpl), setPlayoutDataMuteStatus)
I0(IMPL(RtcAudioDeviceMgrImpl), startAudioDeviceTest)
I0(IMPL(RtcAudioDeviceMgrImpl), startAudioPlayback)
I0(IMPL(RtcAudioDeviceMgrImpl), startAudioRecording)
I0(IMPL(RtcAudioDeviceMgrImpl), stopAudioDeviceTest)
I0(IMPL(RtcAudioDeviceMgrImpl), stopAudioPlayback)
I0(IMPL(RtcAudioDeviceMgrImpl), stopAudioRecording)

/* com.welvavia.rtc.impl.RtcEngineImpl */
I0(IMPL(RtcEngineImpl), broadcastMessage)
I0(IMPL(RtcEngineImpl), broadcastStringMessage)
I0(IMPL(RtcEngineImpl), callout)
I0(IMPL(RtcEngineImpl), dropCall)
I0(IMPL(RtcEngineImpl), getPlayoutLevel)
I0(IMPL(RtcEngineImpl), getRecordingLevel)
I0(IMPL(RtcEngineImpl), leaveChannel)
I0(IMPL(RtcEngineImpl), muteAudio)
I0(IMPL(RtcEngineImpl), muteVideo)
V0(IMPL(RtcEngineImpl), notifyNetworkChanged)
I0(IMPL(RtcEngineImpl), queryDeviceRating)
I0(IMPL(RtcEngineImpl), sendAudioControlMessage)
I0(IMPL(RtcEngineImpl), sendFeedback)
I0(IMPL(RtcEngineImpl), sendMessage)
I0(IMPL(RtcEngineImpl), sendStringMessage)
V0(IMPL(RtcEngineImpl), setAndroidInfo)
I0(IMPL(RtcEngineImpl), setAudioEqualization)
I0(IMPL(RtcEngineImpl), setAudioIndication)
I0(IMPL(RtcEngineImpl), setAudioProfile)
I0(IMPL(RtcEngineImpl), setAudioReverb)
I0(IMPL(RtcEngineImpl), setBoolOption)
I0(IMPL(RtcEngineImpl), setIntOption)
I0(IMPL(RtcEngineImpl), setMediaProcessor)
I0(IMPL(RtcEngineImpl), setMediaStatsObserver)
I0(IMPL(RtcEngineImpl), setMicrophoneMuteStatus)
I0(IMPL(RtcEngineImpl), setParameters)
I0(IMPL(RtcEngineImpl), setVideoCodecType)
I0(IMPL(RtcEngineImpl), setVideoFrameRate)
I0(IMPL(RtcEngineImpl), snapshotVideo)
I0(IMPL(RtcEngineImpl), startAudio)
I0(IMPL(RtcEngineImpl), startAudioDeviceTest)
I0(IMPL(RtcEngineImpl), startAudioDump)
I0(IMPL(RtcEngineImpl), startPreview)
I0(IMPL(RtcEngineImpl), startScreen)
I0(IMPL(RtcEngineImpl), startVideo)
I0(IMPL(RtcEngineImpl), stopAudio)
I0(IMPL(RtcEngineImpl), stopAudioDeviceTest)
I0(IMPL(RtcEngineImpl), stopAudioDump)
I0(IMPL(RtcEngineImpl), stopPreview)
I0(IMPL(RtcEngineImpl), stopScreen)
I0(IMPL(RtcEngineImpl), stopVideo)
I0(IMPL(RtcEngineImpl), subscribeAudio)
I0(IMPL(RtcEngineImpl), subscribeScreen)
I0(IMPL(RtcEngineImpl), subscribeVideo)
I0(IMPL(RtcEngineImpl), switchCamera)
I0(IMPL(RtcEngineImpl), switchWhiteboard)
I0(IMPL(RtcEngineImpl), unmuteAudio)
I0(IMPL(RtcEngineImpl), unmuteVideo)
I0(IMPL(RtcEngineImpl), unsubscribeAudio)
I0(IMPL(RtcEngineImpl), unsubscribeScreen)
I0(IMPL(RtcEngineImpl), unsubscribeVideo)
I0(IMPL(RtcEngineImpl), updateAndroidConfig)
V0(IMPL(RtcEngineImpl), updateNetworkType)
I0(IMPL(RtcEngineImpl), updateScreenConfig)

/* com.welvavia.rtc.impl.RtcGroupMgrImpl */
I0(IMPL(RtcGroupMgrImpl), inviteGroupUsers)
I0(IMPL(RtcGroupMgrImpl), subscribeGroup)
I0(IMPL(RtcGroupMgrImpl), unobserveAllGroups)
I0(IMPL(RtcGroupMgrImpl), unobserveGroup)
I0(IMPL(RtcGroupMgrImpl), unsubscribeGroup)

/* com.welvavia.rtc.impl.RtcMessageServiceImpl */
I0(IMPL(RtcMessageServiceImpl), broadcastMessage)
I0(IMPL(RtcMessageServiceImpl), publish)
I0(IMPL(RtcMessageServiceImpl), sendMessage)
I0(IMPL(RtcMessageServiceImpl), setProperty)
I0(IMPL(RtcMessageServiceImpl), unsubscribe)

/* com.welvavia.rtc.impl.RtcRemoteControllerImpl */
I0(IMPL(RtcRemoteControllerImpl), acceptControl)
I0(IMPL(RtcRemoteControllerImpl), cancelControl)
I0(IMPL(RtcRemoteControllerImpl), rejectControl)
I0(IMPL(RtcRemoteControllerImpl), sendDeltaMouseEvent)
I0(IMPL(RtcRemoteControllerImpl), sendKeyboardEvent)
I0(IMPL(RtcRemoteControllerImpl), sendMouseEvent)
I0(IMPL(RtcRemoteControllerImpl), setModifierFlags)

/* com.welvavia.rtc.impl.RtcVideoStreamMgrImpl */
I0(IMPL(RtcVideoStreamMgrImpl), destroyVideoStream)
I0(IMPL(RtcVideoStreamMgrImpl), muteVideo)
I0(IMPL(RtcVideoStreamMgrImpl), snapshotVideo)
I0(IMPL(RtcVideoStreamMgrImpl), stopVideo)
I0(IMPL(RtcVideoStreamMgrImpl), subscribeVideo)
I0(IMPL(RtcVideoStreamMgrImpl), unmuteVideo)
I0(IMPL(RtcVideoStreamMgrImpl), unsubscribeVideo)

/* com.welvavia.rtc.impl.RtcWhiteboardImpl */
I0(IMPL(RtcWhiteboardImpl), addAudioFile)
I0(IMPL(RtcWhiteboardImpl), addImageFile)
I0(IMPL(RtcWhiteboardImpl), addStamp)
I0(IMPL(RtcWhiteboardImpl), addVideoFile)
I0(IMPL(RtcWhiteboardImpl), broadcastMessage)
I0(IMPL(RtcWhiteboardImpl), clearContents)
I0(IMPL(RtcWhiteboardImpl), clearDocContents)
I0(IMPL(RtcWhiteboardImpl), clearUserContents)
I0(IMPL(RtcWhiteboardImpl), close)
I0(IMPL(RtcWhiteboardImpl), enableAutoSelected)
I0(IMPL(RtcWhiteboardImpl), enableCursorPosSync)
I0(IMPL(RtcWhiteboardImpl), enableScaleMove)
I0(IMPL(RtcWhiteboardImpl), enableShowDraws)
I0(IMPL(RtcWhiteboardImpl), enableShowRemoteCursor)
I0(IMPL(RtcWhiteboardImpl), enableUIResponse)
I0(IMPL(RtcWhiteboardImpl), exportTo)
N0(IMPL(RtcWhiteboardImpl), getFileInfo)
I0(IMPL(RtcWhiteboardImpl), importFrom)
I0(IMPL(RtcWhiteboardImpl), initVision)
I0(IMPL(RtcWhiteboardImpl), leave)
I0(IMPL(RtcWhiteboardImpl), nextStep)
I0(IMPL(RtcWhiteboardImpl), open)
I0(IMPL(RtcWhiteboardImpl), prevStep)
I0(IMPL(RtcWhiteboardImpl), redo)
I0(IMPL(RtcWhiteboardImpl), resetVision)
I0(IMPL(RtcWhiteboardImpl), saveDocToImages)
I0(IMPL(RtcWhiteboardImpl), sendMessage)
I0(IMPL(RtcWhiteboardImpl), sendMessageToExternalHtml)
I0(IMPL(RtcWhiteboardImpl), setBackgroundColor)
I0(IMPL(RtcWhiteboardImpl), setBackgroundImage)
I0(IMPL(RtcWhiteboardImpl), setBackgroundImageScalingMode)
I0(IMPL(RtcWhiteboardImpl), setFileCachePath)
I0(IMPL(RtcWhiteboardImpl), setFillColor)
I0(IMPL(RtcWhiteboardImpl), setFillType)
I0(IMPL(RtcWhiteboardImpl), setFontSize)
I0(IMPL(RtcWhiteboardImpl), setFontStyle)
I0(IMPL(RtcWhiteboardImpl), setForegroundColor)
I0(IMPL(RtcWhiteboardImpl), setLineWidth)
I0(IMPL(RtcWhiteboardImpl), setPageBackgroundImage)
I0(IMPL(RtcWhiteboardImpl), setStamp)
I0(IMPL(RtcWhiteboardImpl), snapshot)
I0(IMPL(RtcWhiteboardImpl), startFollowVision)
I0(IMPL(RtcWhiteboardImpl), startShareVision)
I0(IMPL(RtcWhiteboardImpl), stop)
I0(IMPL(RtcWhiteboardImpl), stopFollowVision)
I0(IMPL(RtcWhiteboardImpl), stopShareVision)
I0(IMPL(RtcWhiteboardImpl), syncVision)
I0(IMPL(RtcWhiteboardImpl), undo)
I0(IMPL(RtcWhiteboardImpl), updateViewSize)

/* com.welvavia.rtc.impl.UnityWrapper */
V0(IMPL(UnityWrapper), initNative)
V0(IMPL(UnityWrapper), notifyNetworkChanged)
V0(IMPL(UnityWrapper), setAndroidInfo)
V0(IMPL(UnityWrapper), updateNetworkType)

/* com.welvavia.rtc.video.CocoCaptureFrameObserver */
N0(VIDEO(CocoCaptureFrameObserver), LoadFragmentShader)
N0(VIDEO(CocoCaptureFrameObserver), LoadTransformFragmentShader)
N0(VIDEO(CocoCaptureFrameObserver), LoadTransformOesFragmentShader)
N0(VIDEO(CocoCaptureFrameObserver), LoadTransformVertexShader)
N0(VIDEO(CocoCaptureFrameObserver), LoadVertexShader)

/* video.pano.rtc.api.PanoMediaPlayerView */
V0(PANOAPI(PanoMediaPlayerView), onPlayerError)
V0(PANOAPI(PanoMediaPlayerView), onSyncPlayerStatus)

/* video.pano.rtc.impl.screen.ScreenCapturer */
V0(SCREEN(ScreenCapturer), nativeCapturerError)
V0(SCREEN(ScreenCapturer), nativeCapturerStarted)
V0(SCREEN(ScreenCapturer), nativeCapturerStopped)
V0(SCREEN(ScreenCapturer), nativeOnFrameCaptured)

/* video.pano.rtc.impl.whiteboard.AnnoNative */
I0(WB(AnnoNative), AnnoClearContents)
I0(WB(AnnoNative), AnnoClearUserContents)
I0(WB(AnnoNative), AnnoClose)
I0(WB(AnnoNative), AnnoEnableCursorPosSync)
I0(WB(AnnoNative), AnnoEnableLocalRender)
I0(WB(AnnoNative), AnnoEnableShowDraws)
I0(WB(AnnoNative), AnnoEnableShowRemoteCursor)
I0(WB(AnnoNative), AnnoOpen)
I0(WB(AnnoNative), AnnoRedo)
I0(WB(AnnoNative), AnnoSetAspectSize)
I0(WB(AnnoNative), AnnoSetColor)
I0(WB(AnnoNative), AnnoSetFillColor)
I0(WB(AnnoNative), AnnoSetFillType)
I0(WB(AnnoNative), AnnoSetFontSize)
I0(WB(AnnoNative), AnnoSetFontStyle)
I0(WB(AnnoNative), AnnoSetLineWidth)
I0(WB(AnnoNative), AnnoSetScalingMode)
I0(WB(AnnoNative), AnnoSnapshot)
I0(WB(AnnoNative), AnnoStop)
I0(WB(AnnoNative), AnnoUndo)
I0(WB(AnnoNative), AnnoUpdateViewSize)

/* video.pano.rtc.impl.whiteboard.RtcWbDrawer */
I0(WB(RtcWbDrawer), AnnoTouchBegin)
I0(WB(RtcWbDrawer), AnnoTouchEnd)
I0(WB(RtcWbDrawer), AnnoTouchMove)
