/*
 * Stand-in for the native game (cocos2d-x and the game's own code, not rebuilt): TayoXUtil's four
 * native methods, each only logging its call and the thread it came on through android.util.Log.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *name) {
	jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
	jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
			(*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
	jstring threadName = (*env)->CallObjectMethod(env, thread,
			(*env)->GetMethodID(env, threadClass, "getName", "()Ljava/lang/String;"));
	const char *threadChars = (*env)->GetStringUTFChars(env, threadName, NULL);
	char message[256];
	snprintf(message, sizeof message, "%s on %s", name, threadChars);
	(*env)->ReleaseStringUTFChars(env, threadName, threadChars);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, log,
			(*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I"),
			(*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_net_tormera_tayoshuttle_TayoXUtil_nativeMovieCallBack(JNIEnv *env, jclass c) {
	logCall(env, "nativeMovieCallBack");
}

JNIEXPORT void JNICALL Java_net_tormera_tayoshuttle_TayoXUtil_nativePauseAction(JNIEnv *env, jclass c) {
	logCall(env, "nativePauseAction");
}

JNIEXPORT void JNICALL Java_net_tormera_tayoshuttle_TayoXUtil_nativeResumeAction(JNIEnv *env, jclass c) {
	logCall(env, "nativeResumeAction");
}

JNIEXPORT void JNICALL Java_net_tormera_tayoshuttle_TayoXUtil_nativeAdClosedCallBack(JNIEnv *env, jclass c) {
	logCall(env, "nativeAdClosedCallBack");
}
