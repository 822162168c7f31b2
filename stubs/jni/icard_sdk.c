/*
 * Stand-in for libicard_sdk.so, the maker's recognition engine that com.zenvetia.bcr.JNISDK loads
 * (System.loadLibrary("icard_sdk")). Each native that the app calls hands on, through JNI, to the
 * static method of the same name and signature in the Java class com.zenvetia.bcr.JNISDKStandIn
 * (stubs/com/zenvetia/bcr/JNISDKStandIn.java), which does the work.
 *
 * FindClass called inside a native method looks the class up with the class loader of the class
 * that declared that method (JNISDK), so under Robolectric it finds the stand-in in the same
 * sandbox class loader as the app.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/jni/libicard_sdk.so stubs/jni/icard_sdk.c
 */
#include <jni.h>

#define STAND_IN "com/zenvetia/bcr/JNISDKStandIn"

/* Finds the stand-in class and one of its static methods; NULL leaves a Java exception pending. */
static jmethodID standIn(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, STAND_IN);
    if (*cls == NULL)
        return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL_INT(name, sig, ...) \
    jclass cls; \
    jmethodID mid = standIn(env, &cls, name, sig); \
    if (mid == NULL) \
        return -1; \
    return (*env)->CallStaticIntMethod(env, cls, mid, __VA_ARGS__)

#define CALL_VOID(name, sig, ...) \
    jclass cls; \
    jmethodID mid = standIn(env, &cls, name, sig); \
    if (mid != NULL) \
        (*env)->CallStaticVoidMethod(env, cls, mid, ##__VA_ARGS__)

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_CreateBinarize(JNIEnv *env, jclass c,
        jbyteArray name, jbyte big5flag, jint width)
{
    CALL_INT("CreateBinarize", "([BBI)I", name, big5flag, width);
}

JNIEXPORT void JNICALL Java_com_zenvetia_bcr_JNISDK_DeleteBinarize(JNIEnv *env, jclass c)
{
    CALL_VOID("DeleteBinarize", "()V");
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_RotateBinarize(JNIEnv *env, jclass c, jbyte degree)
{
    CALL_INT("RotateBinarize", "(B)I", degree);
}

JNIEXPORT void JNICALL Java_com_zenvetia_bcr_JNISDK_Connect(JNIEnv *env, jclass c, jbyteArray name)
{
    CALL_VOID("Connect", "([B)V", name);
}

JNIEXPORT void JNICALL Java_com_zenvetia_bcr_JNISDK_Disconnect(JNIEnv *env, jclass c)
{
    CALL_VOID("Disconnect", "()V");
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_getClipBitmapBufferSize(JNIEnv *env, jclass c,
        jint l, jint t, jint w, jint h, jintArray info)
{
    CALL_INT("getClipBitmapBufferSize", "(IIII[I)I", l, t, w, h, info);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_getClipBitmapBuffer(JNIEnv *env, jclass c,
        jshortArray data)
{
    CALL_INT("getClipBitmapBuffer", "([S)I", data);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_ScanEye_1BizCard(JNIEnv *env, jclass c,
        jcharArray out, jbyte a, jbyte b, jbyte d, jchar field, jint i1, jint i2, jint i3, jint i4)
{
    CALL_INT("ScanEye_BizCard", "([CBBBCIIII)I", out, a, b, d, field, i1, i2, i3, i4);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_Understanding_1BizCard(JNIEnv *env, jclass c,
        jcharArray out, jbyte angle, jbyte recogLang, jbyte exportLang, jbyteArray signature)
{
    CALL_INT("Understanding_BizCard", "([CBBB[B)I", out, angle, recogLang, exportLang, signature);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_Understanding_1BizCard_1Batch(JNIEnv *env, jclass c,
        jbyteArray dataDir, jbyteArray image, jint isJpeg, jint zoom, jcharArray out,
        jbyte angle, jbyte recogLang, jbyte exportLang, jbyteArray signature)
{
    CALL_INT("Understanding_BizCard_Batch", "([B[BII[CBBB[B)I", dataDir, image, isJpeg, zoom, out,
            angle, recogLang, exportLang, signature);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_ParsingSignature(JNIEnv *env, jclass c,
        jcharArray text, jcharArray out)
{
    CALL_INT("ParsingSignature", "([C[C)I", text, out);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_JpegFileResize(JNIEnv *env, jclass c,
        jbyteArray src, jint sample, jint maxSide, jbyteArray dst)
{
    CALL_INT("JpegFileResize", "([BII[B)I", src, sample, maxSide, dst);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_JpegFileRotation(JNIEnv *env, jclass c,
        jbyteArray src, jint angle, jbyteArray dst)
{
    CALL_INT("JpegFileRotation", "([BI[B)I", src, angle, dst);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_bcr_JNISDK_JpegBufferRotation(JNIEnv *env, jclass c,
        jbyteArray jpeg, jint angle, jbyteArray dst)
{
    CALL_INT("JpegBufferRotation", "([BI[B)I", jpeg, angle, dst);
}
