/*
 * Native hooks whose library must be loaded before either is called: register passes a Context to
 * the WebRTC side, and unRegister releases it.
 */
package org.zenvavio.crvedemo;

import android.content.Context;

/**
 * Hands the activity's context to the native engine's WebRTC layer, and takes it back.
 */
public class NativeWebRtcContextRegistry {

	public native void register(Context context);

	public native void unRegister();
}
