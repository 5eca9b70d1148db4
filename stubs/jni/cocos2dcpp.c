/*
 * Stand-in for the game's native library (libcocos2dcpp.so, C++ on the cocos2d-x engine). It runs
 * no game: each of AppActivity's native methods reports its call and arguments through
 * android.util.Log under the tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_cg_zx_gunfire_cm_AppActivity_onOpenSound(JNIEnv *env, jclass cls) {
    report(env, "onOpenSound");
}

JNIEXPORT void JNICALL Java_com_cg_zx_gunfire_cm_AppActivity_onCloseSound(JNIEnv *env, jclass cls) {
    report(env, "onCloseSound");
}

JNIEXPORT void JNICALL Java_com_cg_zx_gunfire_cm_AppActivity_onPauseEvent(JNIEnv *env, jclass cls) {
    report(env, "onPauseEvent");
}

JNIEXPORT void JNICALL Java_com_cg_zx_gunfire_cm_AppActivity_onResumeEvent(JNIEnv *env, jclass cls) {
    report(env, "onResumeEvent");
}

JNIEXPORT void JNICALL Java_com_cg_zx_gunfire_cm_AppActivity_payResultCode(JNIEnv *env, jclass cls,
                                                                          jstring payId, jint resultCode) {
    char text[256];
    const char *id = (*env)->GetStringUTFChars(env, payId, NULL);
    snprintf(text, sizeof text, "payResultCode %s %d", id, (int) resultCode);
    (*env)->ReleaseStringUTFChars(env, payId, id);
    report(env, text);
}
