/*
 * Stand-in for the screen-capture device: a projection whose virtual display posts one blank
 * frame of the requested size to the given surface, as a screen would.
 */
package stubs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {

	@Implementation
	protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
	}

	@Implementation
	protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
			Surface surface, VirtualDisplay.Callback callback, Handler handler) {
		Canvas canvas = surface.lockCanvas(null);
		canvas.drawColor(Color.BLACK);
		surface.unlockCanvasAndPost(canvas);
		// Returns null where Android returns the VirtualDisplay; the size, dpi, flags, callback
		// and handler are ignored.
		return null;
	}

	@Implementation
	protected void stop() {
	}
}
