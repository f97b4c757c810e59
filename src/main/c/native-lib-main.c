/*
 * native-lib-main: the natives of com.torrolin.videospeedchanger.JniUtils.
 * Builds the ffmpeg arguments of a speed change, fits a size into a box, and calls two
 * ImageUtils methods back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* One part of the timeline in ms; end < 0 means "to the end of the input". */
struct part {
    long long start;
    long long end;
    double speed;
};

/* A growing string. */
struct sbuf {
    char *s;
    size_t len, cap;
};

/* A growing list of argument strings, each owned by the list. */
struct args {
    char **v;
    int n, cap;
};

static void sb_printf(struct sbuf *b, const char *fmt, ...)
{
    va_list ap;
    int n;

    va_start(ap, fmt);
    n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (b->len + n + 1 > cap)
            cap *= 2;
        b->s = realloc(b->s, cap);
        if (b->s == NULL)
            abort();
        b->cap = cap;
    }
    va_start(ap, fmt);
    vsnprintf(b->s + b->len, n + 1, fmt, ap);
    va_end(ap);
    b->len += n;
}

static void args_add(struct args *a, const char *s)
{
    if (a->n == a->cap) {
        a->cap = a->cap ? a->cap * 2 : 16;
        a->v = realloc(a->v, a->cap * sizeof(char *));
        if (a->v == NULL)
            abort();
    }
    a->v[a->n] = strdup(s);
    if (a->v[a->n] == NULL)
        abort();
    a->n++;
}

static void args_free(struct args *a)
{
    int i;

    for (i = 0; i < a->n; i++)
        free(a->v[i]);
    free(a->v);
}

/* Milliseconds as seconds with three decimals, e.g. 2500 -> "2.500". */
static void fmt_ms(char *buf, size_t size, long long ms)
{
    snprintf(buf, size, "%lld.%03lld", ms / 1000, ms % 1000);
}

/* A positive number with up to six decimals, without printf's locale-dependent %f. */
static void fmt_num(char *buf, size_t size, double v)
{
    long long m = (long long) (v * 1000000.0 + 0.5);
    size_t len;

    snprintf(buf, size, "%lld.%06lld", m / 1000000, m % 1000000);
    len = strlen(buf);
    while (buf[len - 1] == '0')
        buf[--len] = '\0';
    if (buf[len - 1] == '.')
        buf[--len] = '\0';
}

/*
 * Splits 0..duration into parts: the stretches between the selectors at speed 1 and the
 * selectors at their own speed. Selectors are sorted by start and do not overlap; they are
 * clamped to the input anyway, and empty parts are skipped. The last part runs to the end of the
 * input. Returns the number of parts written to out (room for 2 * count + 1).
 */
static int split_parts(long long duration, const long long *starts, const long long *ends,
                       const float *speeds, int count, struct part *out)
{
    long long pos = 0;
    int i, n = 0;

    for (i = 0; i < count; i++) {
        long long s = starts[i] > pos ? starts[i] : pos;
        long long e = ends[i];
        double speed = speeds[i] > 0 ? speeds[i] : 1.0;

        if (duration > 0 && e > duration)
            e = duration;
        if (e <= s)
            continue;
        if (s > pos) {
            out[n].start = pos;
            out[n].end = s;
            out[n].speed = 1.0;
            n++;
        }
        out[n].start = s;
        out[n].end = e;
        out[n].speed = speed;
        n++;
        pos = e;
    }
    if (n > 0 && duration > 0 && pos >= duration) {
        /* The last selector reaches the end: let it take whatever the input has beyond. */
        out[n - 1].end = -1;
    } else {
        out[n].start = pos;
        out[n].end = -1;
        out[n].speed = 1.0;
        n++;
    }
    return n;
}

/* A part's trim options: "start=S" and, unless it runs to the end, ":end=E". */
static void add_range(struct sbuf *g, const struct part *p)
{
    char num[32];

    fmt_ms(num, sizeof(num), p->start);
    sb_printf(g, "start=%s", num);
    if (p->end >= 0) {
        fmt_ms(num, sizeof(num), p->end);
        sb_printf(g, ":end=%s", num);
    }
}

/* atempo accepts 0.5..2.0, so other speeds become a chain of factors. */
static void add_atempo(struct sbuf *g, double speed)
{
    char num[32];

    while (speed > 2.0) {
        sb_printf(g, ",atempo=2");
        speed /= 2.0;
    }
    while (speed < 0.5) {
        sb_printf(g, ",atempo=0.5");
        speed /= 0.5;
    }
    if (speed != 1.0) {
        fmt_num(num, sizeof(num), speed);
        sb_printf(g, ",atempo=%s", num);
    }
}

/*
 * Builds the ffmpeg arguments (without the program name) into a, the output path last.
 * duration is the input's length in ms; the selectors come as parallel arrays. With mute the
 * output has no audio. watermark may be NULL; bitrate and fps are set only when positive.
 */
static void build_slow_fast_command(struct args *a, const char *input, int mute, long long fps,
                                    long long duration, const long long *starts,
                                    const long long *ends, const float *speeds, int count,
                                    const char *output, const char *watermark, long long bitrate)
{
    struct part *parts = malloc((2 * count + 1) * sizeof(struct part));
    struct sbuf g = { NULL, 0, 0 };
    char num[32];
    int i, n;

    if (parts == NULL)
        abort();
    n = split_parts(duration, starts, ends, speeds, count, parts);

    /* One copy of each input stream per part. */
    sb_printf(&g, "[0:v]split=%d", n);
    for (i = 0; i < n; i++)
        sb_printf(&g, "[sv%d]", i);
    if (!mute) {
        sb_printf(&g, ";[0:a]asplit=%d", n);
        for (i = 0; i < n; i++)
            sb_printf(&g, "[sa%d]", i);
    }

    /* Cut each part, start it at 0 and retime it. */
    for (i = 0; i < n; i++) {
        sb_printf(&g, ";[sv%d]trim=", i);
        add_range(&g, &parts[i]);
        if (parts[i].speed != 1.0) {
            fmt_num(num, sizeof(num), parts[i].speed);
            sb_printf(&g, ",setpts=(PTS-STARTPTS)/%s[v%d]", num, i);
        } else {
            sb_printf(&g, ",setpts=PTS-STARTPTS[v%d]", i);
        }
        if (mute)
            continue;
        sb_printf(&g, ";[sa%d]atrim=", i);
        add_range(&g, &parts[i]);
        sb_printf(&g, ",asetpts=PTS-STARTPTS");
        add_atempo(&g, parts[i].speed);
        sb_printf(&g, "[a%d]", i);
    }

    /* Join the parts in order, then put the watermark in the bottom-right corner. */
    sb_printf(&g, ";");
    for (i = 0; i < n; i++) {
        if (mute)
            sb_printf(&g, "[v%d]", i);
        else
            sb_printf(&g, "[v%d][a%d]", i, i);
    }
    sb_printf(&g, "concat=n=%d:v=1:a=%d[%s]", n, mute ? 0 : 1, watermark != NULL ? "vc" : "vout");
    if (!mute)
        sb_printf(&g, "[aout]");
    if (watermark != NULL)
        sb_printf(&g, ";[vc][1:v]overlay=x=main_w-overlay_w:y=main_h-overlay_h[vout]");

    args_add(a, "-i");
    args_add(a, input);
    if (watermark != NULL) {
        args_add(a, "-i");
        args_add(a, watermark);
    }
    args_add(a, "-filter_complex");
    args_add(a, g.s);
    args_add(a, "-map");
    args_add(a, "[vout]");
    if (mute) {
        args_add(a, "-an");
    } else {
        args_add(a, "-map");
        args_add(a, "[aout]");
    }
    /* Players expect 4:2:0; an overlaid PNG or an RGB source would give another format. */
    args_add(a, "-pix_fmt");
    args_add(a, "yuv420p");
    if (bitrate > 0) {
        snprintf(num, sizeof(num), "%lld", bitrate);
        args_add(a, "-b:v");
        args_add(a, num);
    }
    if (fps > 0) {
        snprintf(num, sizeof(num), "%lld", fps);
        args_add(a, "-r");
        args_add(a, num);
    }
    args_add(a, output);

    free(g.s);
    free(parts);
}

/* A Java string as modified UTF-8 owned by the caller, or NULL for null. */
static char *dup_jstring(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;

    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT jobjectArray JNICALL
Java_com_torrolin_videospeedchanger_JniUtils_getSlowFastCommandJNI(
        JNIEnv *env, jclass clazz, jobject context, jstring videoPath, jboolean isMute, jlong fps,
        jlong startTime, jlong endTime, jobjectArray models, jstring outputPath,
        jboolean isVideoLandScape, jstring watermarkPath, jlong requestedBitrate)
{
    jsize total = models != NULL ? (*env)->GetArrayLength(env, models) : 0;
    long long *starts = malloc((total + 1) * sizeof(long long));
    long long *ends = malloc((total + 1) * sizeof(long long));
    float *speeds = malloc((total + 1) * sizeof(float));
    char *input = dup_jstring(env, videoPath);
    char *output = dup_jstring(env, outputPath);
    char *watermark = dup_jstring(env, watermarkPath);
    struct args a = { NULL, 0, 0 };
    jobjectArray result = NULL;
    jclass stringClass;
    int count = 0, i;

    if (starts == NULL || ends == NULL || speeds == NULL || (*env)->ExceptionCheck(env))
        goto done;
    if (input == NULL || output == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL)
            (*env)->ThrowNew(env, npe, "video or output path is null");
        goto done;
    }

    /* Copy the selectors; null entries are skipped. */
    for (i = 0; i < total; i++) {
        jobject model = (*env)->GetObjectArrayElement(env, models, i);
        jclass modelClass;
        jmethodID getStart, getEnd, getSpeed;

        if (model == NULL)
            continue;
        modelClass = (*env)->GetObjectClass(env, model);
        getStart = (*env)->GetMethodID(env, modelClass, "getStartTime", "()J");
        getEnd = (*env)->GetMethodID(env, modelClass, "getEndTime", "()J");
        getSpeed = (*env)->GetMethodID(env, modelClass, "getSpeed", "()F");
        if (getStart == NULL || getEnd == NULL || getSpeed == NULL)
            goto done;
        starts[count] = (*env)->CallLongMethod(env, model, getStart);
        ends[count] = (*env)->CallLongMethod(env, model, getEnd);
        speeds[count] = (*env)->CallFloatMethod(env, model, getSpeed);
        if ((*env)->ExceptionCheck(env))
            goto done;
        count++;
        (*env)->DeleteLocalRef(env, modelClass);
        (*env)->DeleteLocalRef(env, model);
    }

    build_slow_fast_command(&a, input, isMute, fps, startTime, starts, ends, speeds, count,
                            output, watermark, requestedBitrate);

    stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL)
        goto done;
    result = (*env)->NewObjectArray(env, a.n, stringClass, NULL);
    for (i = 0; result != NULL && i < a.n; i++) {
        jstring s = (*env)->NewStringUTF(env, a.v[i]);
        if (s == NULL) {
            result = NULL;
            break;
        }
        (*env)->SetObjectArrayElement(env, result, i, s);
        (*env)->DeleteLocalRef(env, s);
    }

done:
    args_free(&a);
    free(starts);
    free(ends);
    free(speeds);
    free(input);
    free(output);
    free(watermark);
    return result;
}

/* The largest size with the bitmap's aspect ratio that fits into the canvas, as {w, h}. */
JNIEXPORT jintArray JNICALL
Java_com_torrolin_videospeedchanger_JniUtils_getResizeDimensJNI(
        JNIEnv *env, jclass clazz, jobject context, jfloat bmpWidth, jfloat bmpHeight,
        jfloat canvasWidth, jfloat canvasHeight)
{
    jint dims[2] = { 0, 0 };
    jintArray result;

    if (bmpWidth > 0 && bmpHeight > 0 && canvasWidth > 0 && canvasHeight > 0) {
        /* The bound side takes the canvas size exactly; the other is scaled and rounded down. */
        if ((double) canvasWidth * bmpHeight <= (double) canvasHeight * bmpWidth) {
            dims[0] = (jint) canvasWidth;
            dims[1] = (jint) ((double) bmpHeight * canvasWidth / bmpWidth + 1e-6);
        } else {
            dims[0] = (jint) ((double) bmpWidth * canvasHeight / bmpHeight + 1e-6);
            dims[1] = (jint) canvasHeight;
        }
    }
    result = (*env)->NewIntArray(env, 2);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, 2, dims);
    return result;
}

/* A new ImageUtils, or NULL with an exception pending. */
static jobject new_image_utils(JNIEnv *env, jclass *cls)
{
    jmethodID init;

    *cls = (*env)->FindClass(env, "com/torrolin/videospeedchanger/ImageUtils");
    if (*cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, *cls, "<init>", "()V");
    if (init == NULL)
        return NULL;
    return (*env)->NewObject(env, *cls, init);
}

/* Returns new ImageUtils().loadFFMpegBinary(context, ffmpeg). */
JNIEXPORT jobject JNICALL
Java_com_torrolin_videospeedchanger_JniUtils_printLogJNI(
        JNIEnv *env, jclass clazz, jobject context, jobject ffmpeg, jstring ignored)
{
    jclass cls;
    jobject utils = new_image_utils(env, &cls);
    jmethodID load;

    if (utils == NULL)
        return NULL;
    load = (*env)->GetMethodID(env, cls, "loadFFMpegBinary",
            "(Landroid/content/Context;Lcom/fennotro/libffmpeg/FFmpeg;)"
            "Lcom/fennotro/libffmpeg/FFmpeg;");
    if (load == NULL)
        return NULL;
    return (*env)->CallObjectMethod(env, utils, load, context, ffmpeg);
}

/* Calls new ImageUtils().executeFastSlowCommand(context, videoInfo, ffmpeg, handler). */
JNIEXPORT void JNICALL
Java_com_torrolin_videospeedchanger_JniUtils_printCyberLogJNI(
        JNIEnv *env, jclass clazz, jobject context, jobject videoInfo, jobject ffmpeg,
        jobject handler, jstring ignored)
{
    jclass cls;
    jobject utils = new_image_utils(env, &cls);
    jmethodID execute;

    if (utils == NULL)
        return;
    execute = (*env)->GetMethodID(env, cls, "executeFastSlowCommand",
            "(Landroid/content/Context;Lcom/torrolin/videospeedchanger/video/VideoInfo;"
            "Lcom/fennotro/libffmpeg/FFmpeg;Lcom/fennotro/libffmpeg/ExecuteBinaryResponseHandler;)V");
    if (execute == NULL)
        return;
    (*env)->CallVoidMethod(env, utils, execute, context, videoInfo, ffmpeg, handler);
}
