/*
 * native-lib-timeline: the natives of com.torrolin.timelineview.util.JniUtilsTimeline.
 * Converts between a time (ms) and an x position on a strip of the given width, finds the room a
 * new or dragged part may take between its neighbours and the edges, and tells whether a time lies
 * inside a part.
 */
#include <jni.h>

/* Reads start and end (x positions) of every SelectorModel; returns the count read. */
static int read_parts(JNIEnv *env, jobjectArray models, float *starts, float *ends, int max)
{
    int i, n;
    jclass cls;
    jmethodID getStart, getEnd;

    if (models == NULL)
        return 0;
    n = (*env)->GetArrayLength(env, models);
    if (n > max)
        n = max;
    if (n == 0)
        return 0;
    cls = (*env)->FindClass(env, "com/torrolin/timelineview/model/SelectorModel");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    getStart = (*env)->GetMethodID(env, cls, "getStart", "()F");
    getEnd = (*env)->GetMethodID(env, cls, "getEnd", "()F");
    if (getStart == NULL || getEnd == NULL)
        return 0;
    for (i = 0; i < n; i++) {
        jobject m = (*env)->GetObjectArrayElement(env, models, i);
        if (m == NULL) {
            starts[i] = ends[i] = 0;
            continue;
        }
        starts[i] = (*env)->CallFloatMethod(env, m, getStart);
        ends[i] = (*env)->CallFloatMethod(env, m, getEnd);
        (*env)->DeleteLocalRef(env, m);
    }
    return n;
}

static jfloatArray pair(JNIEnv *env, float a, float b)
{
    jfloat v[2];
    jfloatArray r = (*env)->NewFloatArray(env, 2);

    if (r == NULL)
        return NULL;
    v[0] = a;
    v[1] = b;
    (*env)->SetFloatArrayRegion(env, r, 0, 2, v);
    return r;
}

#define MAX_PARTS 1024

/*
 * The range startX..endX (a point for a new part, the part itself for a drag) may grow from minX to
 * maxX, up to the nearest part that ends at or before startX and the nearest that starts at or
 * after endX. A point inside another part leaves no room: {x, x}.
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_timelineview_util_JniUtilsTimeline_getLeftRightJNI(JNIEnv *env, jclass clazz,
        jobject context, jfloat startX, jfloat endX, jfloat minX, jfloat maxX, jobjectArray models)
{
    float starts[MAX_PARTS], ends[MAX_PARTS];
    float left = minX, right = maxX;
    int i, n = read_parts(env, models, starts, ends, MAX_PARTS);

    for (i = 0; i < n; i++) {
        if (ends[i] <= startX) {
            if (ends[i] > left)
                left = ends[i];
        } else if (starts[i] >= endX) {
            if (starts[i] < right)
                right = starts[i];
        } else if (startX == endX) {
            return pair(env, startX, startX);
        }
    }
    if (left > startX)
        left = startX;
    if (right < endX)
        right = endX;
    return pair(env, left, right);
}

/*
 * The room of one handle at x: the left handle moves between the end of the part before it (or 0)
 * and offset before its own part's end; the right handle between offset after its own part's start
 * and the start of the part after it (or width).
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_timelineview_util_JniUtilsTimeline_getTrimLeftRightJNI(JNIEnv *env, jclass clazz,
        jobject context, jfloat x, jboolean isLeft, jfloat offset, jfloat width, jobjectArray models)
{
    float starts[MAX_PARTS], ends[MAX_PARTS];
    float lo = 0, hi = width;
    int i, n = read_parts(env, models, starts, ends, MAX_PARTS);

    for (i = 0; i < n; i++) {
        if (isLeft && starts[i] == x) {
            hi = ends[i] - offset;
        } else if (!isLeft && ends[i] == x) {
            lo = starts[i] + offset;
        } else if (ends[i] <= x) {
            if (ends[i] > lo)
                lo = ends[i];
        } else if (starts[i] >= x) {
            if (starts[i] < hi)
                hi = starts[i];
        }
    }
    if (hi < lo)
        hi = lo;
    return pair(env, lo, hi);
}

/* start <= time < end */
JNIEXPORT jboolean JNICALL
Java_com_torrolin_timelineview_util_JniUtilsTimeline_getSpeedAtTimeJNI(JNIEnv *env, jclass clazz,
        jobject context, jlong time, jlong startTime, jlong endTime)
{
    return time >= startTime && time < endTime ? JNI_TRUE : JNI_FALSE;
}

/* x in 0..width to a time in 0..duration, rounded to the ms. */
JNIEXPORT jlong JNICALL
Java_com_torrolin_timelineview_util_JniUtilsTimeline_getTimeByXJNI(JNIEnv *env, jclass clazz,
        jobject context, jfloat x, jlong duration, jfloat width)
{
    double t;

    if (width <= 0 || duration <= 0)
        return 0;
    if (x < 0)
        x = 0;
    if (x > width)
        x = width;
    t = (double) x / width * (double) duration;
    return (jlong) (t + 0.5);
}

/* A time in 0..duration to x in 0..width. */
JNIEXPORT jfloat JNICALL
Java_com_torrolin_timelineview_util_JniUtilsTimeline_getXByTimeJNI(JNIEnv *env, jclass clazz,
        jobject context, jlong time, jlong duration, jfloat width)
{
    if (width <= 0 || duration <= 0)
        return 0;
    if (time < 0)
        time = 0;
    if (time > duration)
        time = duration;
    return (jfloat) ((double) time * width / (double) duration);
}
