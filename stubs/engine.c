/*
 * Stand-in for the native meeting engine, which is not here. It implements every native method
 * that the Java side declares by logging the call and its arguments through android.util.Log
 * with tag "engine", and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, text));
}

static void log_object(JNIEnv *env, const char *name, jobject arg)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring)(*env)->CallStaticObjectMethod(env, string, valueOf, arg);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	char line[1024];
	snprintf(line, sizeof line, "%s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	log_call(env, line);
}

#define NO_ARGUMENT(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self) { log_call(env, #name); }
#define ONE_OBJECT(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jobject arg) { log_object(env, #name, arg); }
#define ONE_BOOLEAN(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jboolean arg) \
	{ log_call(env, arg ? #name " true" : #name " false"); }

ONE_OBJECT(com_qualerex_uitool_MeetingUITool, handMeetUrl)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, exitMeetingApp)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, volumeUpKeyPressEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, volumeUpKeyReleaseEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, volumeDownKeyPressEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, volumeDownKeyReleaseEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, cameraKeyEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, cameraKeyLongClickEvent)
NO_ARGUMENT(com_qualerex_uitool_MeetingUITool, micKeyEvent)
ONE_BOOLEAN(com_qualerex_uitool_MeetingUITool, updateInstallFinish)

ONE_BOOLEAN(com_qualerex_screencapture_ScreenCapture, requestScreenSharePermissionRslt)

JNIEXPORT void JNICALL Java_com_qualerex_screencapture_ScreenCapture_onCaptureScreen(
		JNIEnv *env, jobject self, jobject buffer, jint w, jint h, jint rowStride)
{
	char line[128];
	snprintf(line, sizeof line, "onCaptureScreen %d %d %d", w, h, rowStride);
	log_call(env, line);
}

ONE_OBJECT(org_zenvavio_crvedemo_NativeWebRtcContextRegistry, register)
NO_ARGUMENT(org_zenvavio_crvedemo_NativeWebRtcContextRegistry, unRegister)
