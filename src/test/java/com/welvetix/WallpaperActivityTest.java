/*
 * Drives one WallpaperActivity service and its CubeEngine the way a host would, through create,
 * layout, visibility, scroll, surface and destroy calls, then checks the Elements fields that
 * change and the pixels that drawAll paints. Time passes only when frames idles the main looper by
 * 20 ms a step, matching the engine's redraw period, so every motion is checked as a whole number
 * of steps. Each test starts from a fresh service, engine and first element made in start.
 */
package com.welvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper service and its engine, driven as the host drives them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

	// The centre colours of the background drawables.
	static final int SLIKA1 = 0xFF2060C0, LSLIKA1 = 0xFF20A040, SLIKA2 = 0xFFC08020;
	/**
	 * Tolerance for float positions and angles built from sines, cosines and divisions.
	 */
	static final float STEP = 0.001f;

	WallpaperActivity service;
	WallpaperActivity.CubeEngine engine;
	Elements el1;

	@Before
	public void start() {
		service = Robolectric.setupService(WallpaperActivity.class);
		engine = engine();
		el1 = engine.elements.get(0);
	}

	WallpaperActivity.CubeEngine engine() {
		WallpaperActivity.CubeEngine engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		// The engine builds its elements in onCreate; start reads element 0 right after this.
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	void layout(WallpaperActivity.CubeEngine engine, int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	Bitmap draw() {
		// 320 x 480 is also the size the tests give to layout, so drawn pixels line up with
		// element positions.
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		engine.drawAll(new Canvas(frame));
		return frame;
	}

	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void startNamesPreferencesAndBuildsEngineAtScreenScale() {
		assertEquals("wp_com.welvetix", WallpaperActivity.SHARED_PREFS_NAME);
		assertEquals(1f, service.scale, 0);
		assertEquals(20, engine.elements.size());
		assertEquals(40, el1.startX, 0);
		assertEquals(SLIKA1, centre(service.bg));

		RuntimeEnvironment.setQualifiers("w320dp-h480dp-hdpi");
		// hdpi is density 1.5, and the scale follows it.
		assertEquals(1.5f, Robolectric.setupService(WallpaperActivity.class).scale, 0);
		// 1920 x 1200 px at 240 dpi is about 9.4 inches.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-hdpi");
		service = Robolectric.setupService(WallpaperActivity.class);
		assertEquals(3f, service.scale, 0);
		// 40 times the scale of 3 gives 120.
		assertEquals(120, engine().elements.get(0).startX, 0);
	}

	@Test
	public void drawAllPaintsFillBackgroundAndElementsInOrder() {
		for (Elements e : engine.elements)
			e.x = -100;
		Elements top = engine.elements.get(19);
		el1.x = top.x = 100;
		el1.y = top.y = 200;
		int under = el1.b.getPixel(16, 24), over = top.b.getPixel(16, 24);

		Bitmap frame = draw();
		assertEquals(0xFFF772A7, frame.getPixel(0, 0));
		assertEquals(SLIKA1, frame.getPixel(160, 300));
		// Point (116, 224) is pixel (16, 24) of a picture placed at (100, 200), so element 20,
		// drawn last, covers element 1 there.
		assertEquals(over, frame.getPixel(116, 224));
		// Pixel (5, 6) of the picture lets the fill and background through.
		assertEquals(SLIKA1, frame.getPixel(105, 206));

		top.alfa = 0;
		el1.rotacija = 180;
		frame = draw();
		// With alpha 0 the top picture no longer covers element 1 underneath.
		assertEquals(under, frame.getPixel(116, 224));
		// Turned over, the triangle is wide at the top.
		assertEquals(under, frame.getPixel(105, 206));
		el1.scale = 0.5f;
		// At half scale the picture no longer reaches point (105, 206), so the background shows
		// again.
		assertEquals(SLIKA1, draw().getPixel(105, 206));
	}

	@Test
	public void visibleEngineMovesAndTurnsElementsEveryFrame() {
		layout(engine, 320, 480);
		el1.y = 100;
		engine.onVisibilityChanged(true);
		frames(5);
		// Six steps at 95 degrees and 2 px a frame; a full turn takes 5000 ms.
		assertEquals(40 + 6 * 2 * Math.cos(Math.toRadians(95)), el1.x, STEP);
		assertEquals(100 + 6 * 2 * Math.sin(Math.toRadians(95)), el1.y, STEP);
		// 360 degrees times 20 ms over 5000 ms is 1.44 degrees a frame, turning negative. There
		// are six steps and not five because showing the engine draws a step at once.
		assertEquals(-6 * 1.44f, el1.rotacija, STEP);
	}

	@Test
	public void updateSendsAnElementThatLeftTheScreenBackToItsStart() {
		layout(engine, 320, 480);
		el1.y = 480 + 40;
		el1.bioNaEkranu = true;
		el1.rotacija = 90;
		engine.update(null);
		assertEquals(40, el1.x, 0);
		// Element 1 goes back to its start at (40, -49), and its rotation goes back to its start
		// and then turns one step.
		assertEquals(-49, el1.y, 0);
		assertEquals(-1.44f, el1.rotacija, STEP);
		// Not yet on screen, it moves in rather than going back again.
		engine.update(null);
		assertEquals(-49 + 2 * Math.sin(Math.toRadians(95)), el1.y, STEP);
	}

	void turn(float scale, int scaleType, int alfa, int alfaType, float nextScale, int nextAlfa) {
		el1.scale = scale;
		el1.scaleType = scaleType;
		el1.alfa = alfa;
		el1.alfaType = alfaType;
		engine.update(null);
		assertEquals(nextScale, el1.scale, STEP);
		assertEquals(nextAlfa, el1.alfa);
	}

	@Test
	public void updateTurnsScaleAndAlphaAtTheirEnds() {
		el1.kretanje = false;
		el1.scaleF = el1.alfaF = true;
		// Steps a frame for 5000 ms: 0.004 of scale, 1 of alpha from 255.
		turn(1, 0, 1, 0, 0.996f, 2);
		// With type 0 both values turn back at an end, so scale 1 steps down and 0 steps up, while
		// alpha 1 steps up and 254 steps down.
		turn(0, 0, 254, 0, 0.004f, 253);
		// With type 1 scale 0 and alpha 1 jump to the top end. With type 2 scale 1 and alpha 254
		// jump to the bottom end.
		turn(0, 1, 1, 1, 0.996f, 254);
		turn(1, 2, 254, 2, 0.004f, 1);
	}

	@Test
	public void updateMovesATimedElementToARandomSpotWhenItsTimeRunsOut() {
		layout(engine, 320, 480);
		el1.vremenskaPromena = true;
		el1.brzinaVremenskePromene = 1000;
		engine.update(null);
		// The 32-pixel picture must land wholly inside the 320 x 480 surface.
		assertTrue(el1.x >= 0 && el1.x < 320 - 32 && el1.y >= 0 && el1.y < 480 - 32);
		// One 20 ms frame is taken from the 1000 ms period.
		assertEquals(980, el1.vremenskiPeriod);
		el1.x = -5;
		engine.update(null);
		// While the period still runs, a later update leaves the position where the test put it.
		assertEquals(-5, el1.x, 0);
	}

	@Test
	public void hiddenStopsTheLoopAndOnlyAShownEngineRestartsOnAScroll() {
		layout(engine, 320, 480);
		engine.onVisibilityChanged(true);
		// A second engine, such as the preview, hidden leaves this one running.
		engine().onVisibilityChanged(false);
		float y = el1.y;
		frames(3);
		assertEquals(y + 3 * 2 * Math.sin(Math.toRadians(95)), el1.y, STEP);

		engine.onVisibilityChanged(false);
		y = el1.y;
		frames(3);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 100, 0);
		frames(3);
		// A scroll doesn't restart a hidden engine.
		assertEquals(y, el1.y, 0);

		engine.onVisibilityChanged(true);
		// Showing the engine again draws one step at once, before any frame passes.
		assertEquals(y + 2 * Math.sin(Math.toRadians(95)), el1.y, STEP);
	}

	@Test
	public void orientationLoadsItsPictureAndRescalesStartX() {
		layout(engine, 320, 480);
		assertEquals(40, el1.startX, 0);
		layout(engine, 480, 320);
		// In landscape the start x changes from 40 to 80, and x is moved with it.
		assertEquals(80, el1.startX, 0);
		assertEquals(80, el1.x, 0);
		assertEquals(LSLIKA1, centre(service.bg));
		// Another layout in the same orientation leaves start x as it is.
		layout(engine, 480, 320);
		assertEquals(80, el1.startX, 0);
		layout(engine, 320, 480);
		assertEquals(40, el1.startX, 0);
		assertEquals(SLIKA1, centre(service.bg));

		// A later engine's first layout leaves start x as it is, in landscape too.
		WallpaperActivity.CubeEngine second = engine();
		layout(second, 480, 320);
		// The second engine's first layout is in landscape, but its start x stays at the portrait
		// value of 40.
		assertEquals(40, second.elements.get(0).startX, 0);
	}

	@Test
	public void choiceOnSettingsScreenChangesTheDrawnBackground() {
		layout(engine, 320, 480);
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		ListPreference pictures = (ListPreference) settings.findPreference("optionOne");
		assertEquals(2, pictures.getEntries().length);
		pictures.setValue(pictures.getEntryValues()[1].toString());
		assertEquals(SLIKA2, centre(draw()));

		// In landscape a change loads the landscape picture.
		layout(engine, 480, 320);
		pictures.setValue(pictures.getEntryValues()[0].toString());
		assertEquals(LSLIKA1, centre(service.bg));
	}

	@Test
	public void destroyedSurfaceStopsLoopAndAScrollWhileShownRestartsIt() {
		layout(engine, 320, 480);
		// The host shows the engine.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		float y = el1.y;
		frames(3);
		assertEquals(y, el1.y, 0);

		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 100, 0);
		frames(3);
		// The scroll draws one step at once and the three frames add three more, so there are four
		// steps in all.
		assertEquals(y + 4 * 2 * Math.sin(Math.toRadians(95)), el1.y, STEP);
	}

	@Test
	public void destroyedEngineStopsLoopReleasesBitmapsAndStartsReklama() {
		layout(engine, 320, 480);
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		float y = el1.y;
		frames(3);
		assertEquals(y, el1.y, 0);
		for (Elements e : engine.elements)
			assertNull(e.b);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Reklama.class.getName(), started.getComponent().getClassName());
		// The activity is started from a service context and not an activity, and Android then
		// requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
