/*
 * Stand-in for the vendor's native pen engine, which is not part of this project. It is loaded by
 * SpenPenManager (System.loadLibrary("PenEngine")) and serves the 64-bit natives that the preload
 * pens FountainPen, ObliquePen, MontblancFountainPen and MontblancCalligraphyPen reach.
 * Per handle it keeps size, colour, curve flag, advanced setting, bitmap and the entries given to
 * setProperty (a Bundle that getProperty copies into the caller's), and returns them; finalize frees
 * it. Every pen's size range is the stand-in's own: 1 to 100 pixels.
 * draw and redraw paint the event's points (history, then current) as one round line of the pen's
 * size and colour into the bitmap through android.graphics.Canvas, and set the dirty RectF to the
 * area touched. draw goes on from the last point of the stroke's previous event (one stroke runs
 * from ACTION_DOWN on); redraw gets a whole stroke in one event. getStrokeRect gives the points'
 * bounds widened by half the size. Pressure, tilt, curves and the pens' own looks are not rendered.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    float size;
    jint color;
    jboolean curve;
    jobject advancedSetting;
    jobject bitmap;
    jobject property;
    jboolean hasLast;
    float lastX;
    float lastY;
} Pen;

static Pen *toPen(jlong handle) {
    return (Pen *)(intptr_t)handle;
}

static void replaceRef(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

static jlong penInit(JNIEnv *env, jclass cls) {
    Pen *pen = calloc(1, sizeof(Pen));
    pen->size = 1.0f;
    pen->color = (jint)0xFF000000;
    return (jlong)(intptr_t)pen;
}

static jboolean penConstruct(JNIEnv *env, jclass cls, jlong handle) {
    return JNI_TRUE;
}

static void penOnLoad(JNIEnv *env, jclass cls, jlong handle) {
}

static void penOnUnload(JNIEnv *env, jclass cls, jlong handle) {
    replaceRef(env, &toPen(handle)->bitmap, NULL);
    replaceRef(env, &toPen(handle)->advancedSetting, NULL);
    replaceRef(env, &toPen(handle)->property, NULL);
}

static void penFinalize(JNIEnv *env, jclass cls, jlong handle) {
    penOnUnload(env, cls, handle);
    free(toPen(handle));
}

/* Bundle.putAll(from) on to. */
static void putAll(JNIEnv *env, jobject to, jobject from) {
    jclass bundleCls = (*env)->GetObjectClass(env, to);
    (*env)->CallVoidMethod(env, to, (*env)->GetMethodID(env, bundleCls, "putAll", "(Landroid/os/Bundle;)V"), from);
}

static jboolean penSetProperty(JNIEnv *env, jclass cls, jlong handle, jobject map) {
    Pen *pen = toPen(handle);
    if (map == NULL) {
        return JNI_FALSE;
    }
    if (pen->property == NULL) {
        /* The pen's own Bundle, which every call adds its entries to. */
        jclass bundleCls = (*env)->FindClass(env, "android/os/Bundle");
        replaceRef(env, &pen->property,
                (*env)->NewObject(env, bundleCls, (*env)->GetMethodID(env, bundleCls, "<init>", "()V")));
    }
    putAll(env, pen->property, map);
    return JNI_TRUE;
}

static jboolean penGetProperty(JNIEnv *env, jclass cls, jlong handle, jobject map) {
    Pen *pen = toPen(handle);
    if (map == NULL) {
        return JNI_FALSE;
    }
    if (pen->property != NULL) {
        putAll(env, map, pen->property);
    }
    return JNI_TRUE;
}

static jfloat penGetMinSettingValue(JNIEnv *env, jclass cls, jlong handle) {
    return 1.0f;
}

static jfloat penGetMaxSettingValue(JNIEnv *env, jclass cls, jlong handle) {
    return 100.0f;
}

static jboolean penSetBitmap(JNIEnv *env, jclass cls, jlong handle, jobject bitmap) {
    replaceRef(env, &toPen(handle)->bitmap, bitmap);
    return JNI_TRUE;
}

static jboolean penSetSize(JNIEnv *env, jclass cls, jlong handle, jfloat size) {
    toPen(handle)->size = size;
    return JNI_TRUE;
}

static jfloat penGetSize(JNIEnv *env, jclass cls, jlong handle) {
    return toPen(handle)->size;
}

static jboolean penSetColor(JNIEnv *env, jclass cls, jlong handle, jint color) {
    toPen(handle)->color = color;
    return JNI_TRUE;
}

static jint penGetColor(JNIEnv *env, jclass cls, jlong handle) {
    return toPen(handle)->color;
}

static jboolean penSetCurveEnabled(JNIEnv *env, jclass cls, jlong handle, jboolean flag) {
    toPen(handle)->curve = flag;
    return JNI_TRUE;
}

static jboolean penIsCurveEnabled(JNIEnv *env, jclass cls, jlong handle) {
    return toPen(handle)->curve;
}

static jboolean penSetAdvancedSetting(JNIEnv *env, jclass cls, jlong handle, jstring name) {
    replaceRef(env, &toPen(handle)->advancedSetting, name);
    return JNI_TRUE;
}

static jstring penGetAdvancedSetting(JNIEnv *env, jclass cls, jlong handle) {
    jobject name = toPen(handle)->advancedSetting;
    return name != NULL ? (*env)->NewLocalRef(env, name) : NULL;
}

/* The stand-in keeps the curve flag (3) and the advanced setting (4), so it takes both. */
static jboolean penGetPenAttribute(JNIEnv *env, jclass cls, jlong handle, jint attribute) {
    return attribute == 3 || attribute == 4;
}

static jobject getEnum(JNIEnv *env, const char *cls, const char *name) {
    char sig[64];
    jclass c = (*env)->FindClass(env, cls);
    snprintf(sig, sizeof(sig), "L%s;", cls);
    return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, name, sig));
}

static jboolean drawEvent(JNIEnv *env, Pen *pen, jobject event, jobject rect, jboolean goOn) {
    if (pen->bitmap == NULL) {
        return JNI_TRUE;
    }
    jclass eventCls = (*env)->GetObjectClass(env, event);
    jmethodID historySize = (*env)->GetMethodID(env, eventCls, "getHistorySize", "()I");
    jmethodID historicalX = (*env)->GetMethodID(env, eventCls, "getHistoricalX", "(I)F");
    jmethodID historicalY = (*env)->GetMethodID(env, eventCls, "getHistoricalY", "(I)F");
    jmethodID getX = (*env)->GetMethodID(env, eventCls, "getX", "()F");
    jmethodID getY = (*env)->GetMethodID(env, eventCls, "getY", "()F");

    jclass pathCls = (*env)->FindClass(env, "android/graphics/Path");
    jobject path = (*env)->NewObject(env, pathCls, (*env)->GetMethodID(env, pathCls, "<init>", "()V"));
    jmethodID moveTo = (*env)->GetMethodID(env, pathCls, "moveTo", "(FF)V");
    jmethodID lineTo = (*env)->GetMethodID(env, pathCls, "lineTo", "(FF)V");

    jint count = (*env)->CallIntMethod(env, event, historySize);
    float left = 0, top = 0, right = 0, bottom = 0;
    jint first = goOn && pen->hasLast ? -1 : 0;
    for (jint i = first; i <= count; i++) {
        float x = i < 0 ? pen->lastX : i < count ? (*env)->CallFloatMethod(env, event, historicalX, i)
                : (*env)->CallFloatMethod(env, event, getX);
        float y = i < 0 ? pen->lastY : i < count ? (*env)->CallFloatMethod(env, event, historicalY, i)
                : (*env)->CallFloatMethod(env, event, getY);
        if (i == first) {
            (*env)->CallVoidMethod(env, path, moveTo, x, y);
            left = right = x;
            top = bottom = y;
        }
        /* A lone point still gets a zero-length segment, which the round cap paints as a dot. */
        (*env)->CallVoidMethod(env, path, lineTo, x, y);
        left = x < left ? x : left;
        right = x > right ? x : right;
        top = y < top ? y : top;
        bottom = y > bottom ? y : bottom;
        pen->lastX = x;
        pen->lastY = y;
    }
    pen->hasLast = JNI_TRUE;

    jclass paintCls = (*env)->FindClass(env, "android/graphics/Paint");
    jobject paint = (*env)->NewObject(env, paintCls, (*env)->GetMethodID(env, paintCls, "<init>", "()V"));
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, paintCls, "setColor", "(I)V"), pen->color);
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, paintCls, "setStrokeWidth", "(F)V"), pen->size);
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, paintCls, "setStyle", "(Landroid/graphics/Paint$Style;)V"),
            getEnum(env, "android/graphics/Paint$Style", "STROKE"));
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, paintCls, "setStrokeCap", "(Landroid/graphics/Paint$Cap;)V"),
            getEnum(env, "android/graphics/Paint$Cap", "ROUND"));
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, paintCls, "setStrokeJoin", "(Landroid/graphics/Paint$Join;)V"),
            getEnum(env, "android/graphics/Paint$Join", "ROUND"));

    jclass canvasCls = (*env)->FindClass(env, "android/graphics/Canvas");
    jobject canvas = (*env)->NewObject(env, canvasCls,
            (*env)->GetMethodID(env, canvasCls, "<init>", "(Landroid/graphics/Bitmap;)V"), pen->bitmap);
    /* An immutable bitmap makes Canvas throw: the pending exception then reaches the pen's caller. */
    if (canvas == NULL || (*env)->ExceptionCheck(env)) {
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, canvas,
            (*env)->GetMethodID(env, canvasCls, "drawPath", "(Landroid/graphics/Path;Landroid/graphics/Paint;)V"), path, paint);

    if (rect != NULL) {
        float half = pen->size / 2;
        jclass rectCls = (*env)->GetObjectClass(env, rect);
        (*env)->CallVoidMethod(env, rect, (*env)->GetMethodID(env, rectCls, "set", "(FFFF)V"),
                left - half, top - half, right + half, bottom + half);
    }
    return JNI_TRUE;
}

static jboolean penDraw(JNIEnv *env, jclass cls, jlong handle, jobject event, jobject rect, jint toolType) {
    jclass eventCls = (*env)->GetObjectClass(env, event);
    jint action = (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, eventCls, "getActionMasked", "()I"));
    return drawEvent(env, toPen(handle), event, rect, action != 0 /* ACTION_DOWN */);
}

static jboolean penRedraw(JNIEnv *env, jclass cls, jlong handle, jobject event, jobject rect, jint toolType) {
    return drawEvent(env, toPen(handle), event, rect, JNI_FALSE);
}

static jobject penGetStrokeRect(JNIEnv *env, jclass cls, jlong handle, jobjectArray points, jfloatArray pressures,
        jintArray timestamps, jfloat size, jboolean curve, jstring advancedSetting) {
    jclass pointCls = (*env)->FindClass(env, "android/graphics/PointF");
    jfieldID fx = (*env)->GetFieldID(env, pointCls, "x", "F");
    jfieldID fy = (*env)->GetFieldID(env, pointCls, "y", "F");
    jsize count = points != NULL ? (*env)->GetArrayLength(env, points) : 0;
    float left = 0, top = 0, right = 0, bottom = 0, half = size / 2;
    for (jsize i = 0; i < count; i++) {
        jobject point = (*env)->GetObjectArrayElement(env, points, i);
        float x = (*env)->GetFloatField(env, point, fx);
        float y = (*env)->GetFloatField(env, point, fy);
        (*env)->DeleteLocalRef(env, point);
        if (i == 0 || x - half < left) left = x - half;
        if (i == 0 || y - half < top) top = y - half;
        if (i == 0 || x + half > right) right = x + half;
        if (i == 0 || y + half > bottom) bottom = y + half;
    }
    jclass rectCls = (*env)->FindClass(env, "android/graphics/RectF");
    return (*env)->NewObject(env, rectCls, (*env)->GetMethodID(env, rectCls, "<init>", "(FFFF)V"), left, top, right, bottom);
}

static const JNINativeMethod sMethods[] = {
    {"native_init_64", "()J", (void *)penInit},
    {"native_construct", "(J)Z", (void *)penConstruct},
    {"native_onLoad", "(J)V", (void *)penOnLoad},
    {"native_onUnload", "(J)V", (void *)penOnUnload},
    {"native_finalize", "(J)V", (void *)penFinalize},
    {"native_setProperty", "(JLandroid/os/Bundle;)Z", (void *)penSetProperty},
    {"native_getProperty", "(JLandroid/os/Bundle;)Z", (void *)penGetProperty},
    {"native_getMinSettingValue", "(J)F", (void *)penGetMinSettingValue},
    {"native_getMaxSettingValue", "(J)F", (void *)penGetMaxSettingValue},
    {"native_draw", "(JLandroid/view/MotionEvent;Landroid/graphics/RectF;I)Z", (void *)penDraw},
    {"native_redraw", "(JLandroid/view/MotionEvent;Landroid/graphics/RectF;I)Z", (void *)penRedraw},
    {"native_setBitmap", "(JLandroid/graphics/Bitmap;)Z", (void *)penSetBitmap},
    {"native_setSize", "(JF)Z", (void *)penSetSize},
    {"native_getSize", "(J)F", (void *)penGetSize},
    {"native_setColor", "(JI)Z", (void *)penSetColor},
    {"native_getColor", "(J)I", (void *)penGetColor},
    {"native_setCurveEnabled", "(JZ)Z", (void *)penSetCurveEnabled},
    {"native_isCurveEnabled", "(J)Z", (void *)penIsCurveEnabled},
    {"native_setAdvancedSetting", "(JLjava/lang/String;)Z", (void *)penSetAdvancedSetting},
    {"native_getAdvancedSetting", "(J)Ljava/lang/String;", (void *)penGetAdvancedSetting},
    {"native_getPenAttribute", "(JI)Z", (void *)penGetPenAttribute},
    {"native_getStrokeRect", "(J[Landroid/graphics/PointF;[F[IFZLjava/lang/String;)Landroid/graphics/RectF;",
            (void *)penGetStrokeRect},
};

static const char *const sPens[] = {
    "com/samsung/android/sdk/pen/pen/preload/FountainPen",
    "com/samsung/android/sdk/pen/pen/preload/ObliquePen",
    "com/samsung/android/sdk/pen/pen/preload/MontblancFountainPen",
    "com/samsung/android/sdk/pen/pen/preload/MontblancCalligraphyPen",
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    for (size_t i = 0; i < sizeof(sPens) / sizeof(sPens[0]); i++) {
        jclass cls = (*env)->FindClass(env, sPens[i]);
        if (cls == NULL
                || (*env)->RegisterNatives(env, cls, sMethods, sizeof(sMethods) / sizeof(sMethods[0])) != JNI_OK) {
            return JNI_ERR;
        }
    }
    return JNI_VERSION_1_6;
}
