package com.priviren.unity.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does what a Unity script does with the text renderer, and writes the texture to
 * target/texture.png. Run with mvn -B test -Dtest=UnityHostExample -Dwords="Hello brave new world".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLog.stream = System.out;

		TextRenderPlugin plugin = TextRenderPlugin.instance(1, 512, 256, 10);
		// system font, centred, white text, yellow highlight, 32 px, black outline of 3
		plugin.setupTextRenderStyle("system", true, "system", true, 1, 255, 255, 255, 255, 220, 0,
				32, 0, 0, 0, 3f, 0f, 0f, 0f, 0f);
		plugin.AddTextLines(System.getProperty("words", "Hello brave new world").split(" "), 400);
		plugin.HighlightWord(1);
		plugin.drawLines();
		System.out.println("LineAreaWidth " + plugin.LineAreaWidth() + ", LineAreaHeight " + plugin.LineAreaHeight());

		// The plug-in draws bottom-up for GL; flip it upright as Unity shows it.
		Matrix flip = new Matrix();
		flip.preScale(1f, -1f);
		Bitmap upright = Bitmap.createBitmap(plugin._bitmap, 0, 0, 512, 256, flip, false);
		try (FileOutputStream out = new FileOutputStream("target/texture.png")) {
			upright.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
