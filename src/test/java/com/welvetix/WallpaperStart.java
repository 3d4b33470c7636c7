package com.welvetix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part for the wallpaper, with Robolectric as the host. Run it with
 * mvn -B test -Dtest=WallpaperStart, optionally with -Dwidth=, -Dheight= and -Dframes=.
 * A wallpaper engine here has no window surface, so the frame is drawn with drawAll into a bitmap
 * of the surface's size and written to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		int width = Integer.getInteger("width", 320), height = Integer.getInteger("height", 480);
		int frames = Integer.getInteger("frames", 25);
		WallpaperActivity service = Robolectric.setupService(WallpaperActivity.class);
		WallpaperActivity.CubeEngine engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		for (int i = 0; i < frames; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		System.out.println("surface " + width + "x" + height + ", scale " + service.scale + ", after " + frames + " frames:");
		for (int i = 0; i < engine.elements.size(); i++) {
			Elements e = engine.elements.get(i);
			System.out.printf("element %2d: x %7.1f y %7.1f rotation %6.1f scale %.2f alpha %d%n",
					i + 1, e.x, e.y, e.rotacija, e.scale, e.alfa);
		}
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.drawAll(new Canvas(frame));
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame written to target/wallpaper.png");
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		System.out.println("engine destroyed, started: "
				+ shadowOf(service.getApplication()).getNextStartedActivity());
	}
}
