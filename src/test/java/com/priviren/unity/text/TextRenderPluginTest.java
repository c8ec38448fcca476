/*
 * Tests TextRenderPlugin, which draws styled text into a bitmap for Unity. Robolectric's native
 * graphics make real glyph pixels that can be counted. setUp gets the renderer for id 1 with a
 * 512×256 bitmap and an offset of 10, and sets a white 20 px left-aligned system style. Each test
 * lays out or draws text, then checks where ink lands through pixels(), which maps drawing
 * coordinates onto the bottom-up bitmap. Layout is also checked through LineAreaWidth,
 * LineAreaHeight and measureText. touchDetect gives the index of the word under a point, or -1.
 */
package com.priviren.unity.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRenderPluginTest {
	/**
	 * W and H are the bitmap size and OFFSET the margin passed to instance; pixels() must use the
	 * same values to map coordinates.
	 */
	private static final int W = 512, H = 256, OFFSET = 10;
	/**
	 * Alignment codes for setupTextRenderStyle; the touchDetect checks in
	 * textLinesWrapBreakAndAlign bear out left, centre and right.
	 */
	private static final int LEFT = 0, CENTER = 1, RIGHT = 2;

	private TextRenderPlugin plugin;

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = TextRenderPlugin.instance(1, W, H, OFFSET);
		style("system", true, LEFT);
	}

	/** White 20 px text, red highlight, no outline or shadow. */
	private void style(String font, boolean system, int align) {
		plugin.setupTextRenderStyle(font, system, "system", true, align, 255, 255, 255, 255, 0, 0,
				20, 0, 0, 0, 0f, 0f, 0f, 0f, 0f);
	}

	/**
	 * Counts the pixels of the given colour (any, when 0) in a box of drawing coordinates, which
	 * the plug-in maps to bitmap column x + offset and row height - offset - y.
	 */
	private int pixels(int color, int x0, int y0, int x1, int y1) {
		Bitmap bitmap = plugin._bitmap;
		int n = 0;
		// Drawing x maps to column x + 10. The box spans y0 to y1, which map to rows 246 - y1
		// through 245 - y0, with y growing upward. For (0, 100, 100, 130), that is columns 10 to
		// 109 and rows 116 to 145. Ranges are clamped to the bitmap.
		for (int x = Math.max(0, x0 + OFFSET); x < Math.min(W, x1 + OFFSET); x++)
			for (int row = Math.max(0, H - OFFSET - y1); row < Math.min(H, H - OFFSET - y0); row++) {
				int p = bitmap.getPixel(x, row);
				// A requested colour of 0 means any pixel that is not fully transparent.
				if (color == 0 ? Color.alpha(p) != 0 : p == color) n++;
			}
		return n;
	}

	private int ink() {
		// From -OFFSET to W and H, the clamped box covers every column and row of the bitmap.
		return pixels(0, -OFFSET, -OFFSET, W, H);
	}

	@Test
	public void instanceSharesTheBitmapOfItsIdUntilTornDown() {
		// An existing id returns the same bitmap, and the 64×64 size given here has no effect on
		// it.
		TextRenderPlugin again = TextRenderPlugin.instance(1, 64, 64, OFFSET);
		assertSame(plugin._bitmap, again._bitmap);
		// The reused bitmap keeps its own height for the flip, so text lands where it would on the first.
		plugin = again;
		style("system", true, LEFT);
		plugin.drawText("Hello", 0, 100);
		assertTrue(ink() > 0);
		assertEquals(ink(), pixels(0, 0, 100, 100, 130));
		// A different id gets a bitmap of its own.
		assertNotEquals(plugin._bitmap, TextRenderPlugin.instance(2, W, H, OFFSET)._bitmap);
		// Both 0 and 11 are expected to throw ArrayIndexOutOfBoundsException; ids 1 and 2 work.
		for (int id : new int[] {0, 11}) {
			try {
				TextRenderPlugin.instance(id, W, H, OFFSET);
				fail("id " + id);
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
		}
		// After tearDown, the instance can no longer draw: clear throws NullPointerException.
		again.tearDown();
		try {
			again.clear();
			fail("drew after tearDown");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void measureTextGrowsWithTextAndWraps() {
		int[] one = plugin.measureText("Hello", 400);
		int[] longer = plugin.measureText("Hello world", 400);
		assertTrue(longer[0] > one[0]);
		// measureText gives {width, height}. A longer single line widens the width but keeps the
		// height.
		assertEquals(one[1], longer[1]);
		// A limit just 5 px over "Hello" forces "Hello world" onto two lines, so the height grows.
		int[] wrapped = plugin.measureText("Hello world", one[0] + 5);
		assertTrue(wrapped[1] > longer[1]);
	}

	@Test
	public void fontsLoadFromFilesElseSansSerif() throws Exception {
		int sans = plugin.measureText("Hello world", 400)[0];
		Activity activity = UnityPlayer.currentActivity;
		File[] dirs = {new File(activity.getApplicationInfo().dataDir, "files/Fonts"),
				new File(activity.getExternalFilesDir(null), "Fonts")};
		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			dir.mkdirs();
			// Each folder gets a differently named copy, so a lookup cannot succeed by finding the
			// other folder's file. The font must come from both the app's files/Fonts and the
			// external Fonts folder.
			String name = "Arvo" + i + ".ttf";
			try (InputStream in = getClass().getResourceAsStream("/fonts/Arvo-Bold.ttf")) {
				Files.copy(in, new File(dir, name).toPath());
			}
			style(name, false, LEFT);
			assertNotEquals(sans, plugin.measureText("Hello world", 400)[0]);
		}
		// An unknown file falls back to the default: the width is the same as the system sans.
		style("NoSuchFont.ttf", false, LEFT);
		assertEquals(sans, plugin.measureText("Hello world", 400)[0]);

		// A style built from a typeface alone uses it, and lays text out left-aligned.
		TextRenderStyle arvo = new TextRenderStyle(Typeface.createFromFile(new File(dirs[0], "Arvo0.ttf")));
		assertNotEquals(new TextRenderStyle(true).measureText("Hello world"), arvo.measureText("Hello world"), 0f);
		assertEquals(Layout.Alignment.ALIGN_NORMAL, arvo.layoutText("Hello world", 400).getAlignment());
	}

	@Test
	public void bothDrawTextFormsDrawWhereAsked() {
		// With a 300 px width at (100, 50), all ink must fall between x 100 and 400 and between y
		// 50 and 80.
		plugin.drawText("Hello world", 100, 50, 300f);
		int drawn = ink();
		assertTrue(drawn > 0);
		assertEquals(drawn, pixels(0, 100, 50, 400, 80));

		plugin.clear();
		assertEquals(0, ink());
		plugin.drawText("Hello", 0, 100);
		drawn = ink();
		assertTrue(drawn > 0);
		assertEquals(drawn, pixels(0, 0, 100, 100, 130));
	}

	@Test
	public void textLinesWrapBreakAndAlign() {
		plugin.AddTextLines(new String[] {"ab", "ab"}, 400);
		int twoWords = plugin.LineAreaWidth(), oneLine = plugin.LineAreaHeight();
		plugin.drawLines();
		// Two words fit on one line within 400. drawLines draws from the origin, and the ink must
		// stay within the measured area plus two pixels of slack.
		assertEquals(ink(), pixels(0, 0, 0, twoWords + 2, oneLine));
		assertTrue(ink() > 0);

		// One pixel short of the two-word width forces a break: the height grows by one line
		// spacing and the width shrinks.
		plugin.AddTextLines(new String[] {"ab", "ab"}, twoWords - 1);
		int spacing = plugin.LineAreaHeight() - oneLine;
		assertTrue(spacing > 0);
		assertTrue(plugin.LineAreaWidth() < twoWords);

		plugin.AddTextLines(new String[] {"ab", "", "ab"}, 400);
		// An empty string breaks the line, giving "ab" / "ab" just as a wrap does.
		assertEquals(oneLine + spacing, plugin.LineAreaHeight());
		// "ab ab ab" overruns, so the break is dropped: "ab ab" / "ab ab", not "ab" / "ab ab" / "ab".
		plugin.AddTextLines(new String[] {"ab", "", "ab", "ab", "ab"}, twoWords + 1);
		// The same two lines as with the break alone.
		assertEquals(oneLine + spacing, plugin.LineAreaHeight());
		assertEquals(twoWords, plugin.LineAreaWidth());

		String[] words = {"abcdefghijkl", "", "ab"};
		int shortLine = spacing + spacing / 2;
		plugin.AddTextLines(words, 400);
		int width = plugin.LineAreaWidth();
		// The index counts words only: "ab" is word 1 even though it is the third entry.
		// Left-aligned, the short second line leaves the right edge empty.
		assertEquals(-1, plugin.touchDetect(width - 2, shortLine));
		style("system", true, RIGHT);
		plugin.AddTextLines(words, 400);
		// Right-aligned, the short word moves to the right edge, and x 2 on that line hits
		// nothing.
		assertEquals(1, plugin.touchDetect(width - 2, shortLine));
		assertEquals(-1, plugin.touchDetect(2, shortLine));
		style("system", true, CENTER);
		plugin.AddTextLines(words, 400);
		// Centred, the short word sits at the middle and leaves the right edge empty.
		assertEquals(1, plugin.touchDetect(width / 2, shortLine));
		assertEquals(-1, plugin.touchDetect(width - 2, shortLine));
	}

	@Test
	public void annotatedLinesTakeTwoSpacingsAndKeepLayoutOnMismatch() {
		plugin.AddTextLines(new String[] {"ab"}, 400);
		int oneLine = plugin.LineAreaHeight();
		plugin.AddTextLines(new String[] {"ab", "", "ab"}, 400);
		int spacing = plugin.LineAreaHeight() - oneLine;

		String[] none = {"", "", ""};
		plugin.AddAnnotatedLines(new String[] {"kan", "", "ji"}, new String[] {"ka", "", "n"},
				new String[] {"(", "", ""}, new String[] {"", "", ")"}, 400);
		// Two lines, each taking two spacings, stack four bands: the height is one line plus three
		// spacings.
		assertEquals(oneLine + 3 * spacing, plugin.LineAreaHeight());
		int width = plugin.LineAreaWidth();
		plugin.drawLines();
		for (int line = 0; line < 4; line++)
			assertTrue(pixels(0, 0, line * spacing, width, (line + 1) * spacing) > 0);
		// runs: head, word, annotation, word, tail, annotation
		assertEquals(1, plugin.touchDetect(plugin.measureText("(", 400)[0] + 2, spacing + spacing / 2));

		// Arrays of unequal length (2 against 3) are rejected, and the earlier layout is kept
		// unchanged.
		plugin.AddAnnotatedLines(new String[] {"a", "b"}, none, none, none, 400);
		assertEquals(width, plugin.LineAreaWidth());
		assertEquals(oneLine + 3 * spacing, plugin.LineAreaHeight());
	}

	@Test
	public void touchAndHighlightFollowTheRuns() {
		int red = Color.rgb(255, 0, 0);
		plugin.AddTextLines(new String[] {"mm", "mm"}, 400);
		int width = plugin.LineAreaWidth(), height = plugin.LineAreaHeight();
		assertEquals(0, plugin.touchDetect(2, height / 2));
		assertEquals(1, plugin.touchDetect(width - 2, height / 2));
		// Left of the middle is word 0 and right of it word 1; past the measured width, nothing is
		// hit.
		assertEquals(-1, plugin.touchDetect(width + 5, height / 2));

		plugin.HighlightWord(1);
		plugin.drawLines();
		assertEquals(0, pixels(red, 0, 0, width / 2, height));
		// Only word 1, in the right half, is drawn in the red highlight colour.
		assertTrue(pixels(red, width / 2, 0, width, height) > 0);

		plugin.AddTextLines(new String[] {"mm", "mm"}, 400);
		plugin.drawLines();
		// The highlight index survives a new AddTextLines; only HighlightWord(-1) removes it.
		assertTrue(pixels(red, width / 2, 0, width, height) > 0);
		plugin.HighlightWord(-1);
		plugin.drawLines();
		assertEquals(0, pixels(red, 0, 0, width, height));
	}

	@Test
	public void clearEmptiesAndDebugDrawsBounds() {
		int yellow = Color.rgb(255, 255, 0), blue = Color.rgb(0, 0, 255);
		plugin.AddTextLines(new String[] {"ab"}, 400);
		plugin.drawLines();
		// With debug off, neither yellow nor blue appears.
		assertEquals(0, pixels(yellow, -OFFSET, -OFFSET, W, H) + pixels(blue, -OFFSET, -OFFSET, W, H));

		plugin.enableDebug(false, true, true, true);
		plugin.drawLines();
		assertTrue(pixels(yellow, -OFFSET, -OFFSET, W, H) > 0);
		assertTrue(pixels(blue, -OFFSET, -OFFSET, W, H) > 0);
		// With these flags, yellow and blue bounds appear, and red appears in the last three
		// columns of the bitmap.
		assertTrue(pixels(Color.rgb(255, 0, 0), W - OFFSET - 3, -OFFSET, W, H) > 0);

		plugin.enableDebug(false, false, false, false);
		// After debug is switched off, clear must leave no ink at all.
		plugin.clear();
		assertEquals(0, ink());
	}
}
