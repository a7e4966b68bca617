// SplashActivity.getURL(): the settings server's URL, set by the build (Maven property settings.url).
#include <jni.h>

extern "C" JNIEXPORT jstring JNICALL
Java_com_lorraria_slowmotionvideo_activity_SplashActivity_getURL(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF(SETTINGS_URL);
}
