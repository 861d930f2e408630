/*
 * A single manual test with no assertions, run on a 360x640dp configuration. It launches the
 * activity as the launcher would, answers the pick with the given file and idles until the edit
 * screen is built. It then draws the whole window into a bitmap and writes that as a PNG, printing
 * the path.
 */
package com.torlalia.android.galaxypic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the launcher does, answers its photo request with the file in
 * -Dphoto, and writes a screenshot of the edit screen. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(EditEffectActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
		// Idling lets the fragment commit and the layout finish before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// Uses the decor view, so the menus and the ad banner appear in the screenshot as well as
		// the picture.
		View screen = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(screenshot));
		// A path relative to the working directory, made absolute for the printed message.
		// FileOutputStream throws if target does not exist.
		File file = new File("target/edit-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}
