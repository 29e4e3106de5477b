/* Stand-in for the game's native side (the Cocos engine's script callbacks): prints each call
   with its arguments through android.util.Log, tag "native". */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_tencent_qqgame_Utils_AIManager_onSaveAlbum(JNIEnv *env, jclass cls, jboolean succ) {
    print(env, succ ? "onSaveAlbum(true)" : "onSaveAlbum(false)");
}

JNIEXPORT void JNICALL Java_com_tencent_qqgame_Utils_AIManager_onPickPicture(JNIEnv *env, jclass cls, jboolean succ,
        jint x, jint y, jstring path) {
    char text[1200];
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(text, sizeof text, "onPickPicture(%s, %d, %d, %s)", succ ? "true" : "false", x, y, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    print(env, text);
}

JNIEXPORT void JNICALL Java_com_tencent_qqgame_xqwza_splash_SplashManager_jniHotUpdateResCheck(JNIEnv *env, jobject obj) {
    print(env, "jniHotUpdateResCheck()");
}
