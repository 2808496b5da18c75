/*
 * Stand-in for the screen-capture device: Robolectric has no media projection service. This
 * shadow hands out a projection whose virtual display is ShadowMediaProjection's.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

	@Implementation
	protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
		// Ignores both arguments; Android gives null unless resultCode is RESULT_OK with valid
		// projection data.
		return ReflectionHelpers.callConstructor(MediaProjection.class,
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
				ClassParameter.from(IMediaProjection.class, null));
	}
}
