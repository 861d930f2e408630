package com.torlalia.android.galaxypic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.torlalia.android.galaxypicfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditEffectTest {

	@Test
	public void startShowsPickedPhoto() throws Exception {
		ActivityController<EditEffectActivity> controller = Robolectric.buildActivity(EditEffectActivity.class).setup();
		EditEffectActivity activity = controller.get();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(activity.getCacheDir(), "p.jpg");
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idle();
		EditImageView view = activity.findViewById(R.id.edit_imageView);
		System.out.println("size " + view.getWidth() + "x" + view.getHeight() + " " + ShadowToast.getTextOfLatestToast());
		LinearLayout container = activity.findViewById(R.id.fragmentContainer);
		System.out.println(container.getChildAt(container.getChildCount() - 1));
	}
}
