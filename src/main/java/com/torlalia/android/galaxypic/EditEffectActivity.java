/*
 * Entry activity that, on first creation only, asks another app for an image. When the pick comes
 * back it writes a 120-pixel-wide JPEG thumbnail to the cache and adds EditEffectFragment to the
 * content area. The fragment gets the effect number from this activity's own launch intent, the
 * picked URI as a string, and the thumbnail path. A cancelled pick closes the activity. The static
 * mCurrentFilter and the two dialog methods take no part in this pick flow, and each activity
 * instance starts with no dialog.
 */
package com.torlalia.android.galaxypic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start: asks for a photo, then shows it in the edit screen.
 */
public class EditEffectActivity extends FragmentActivity {
	private static final int REQUEST_PICK_PHOTO = 1;
	/**
	 * The filter number that the running FilterTask applies.
	 */
	static int mCurrentFilter;
	private ProgressDialog mProgressDialog;

	/**
	 * Static, so the value is shared by every instance and survives a re-created activity within
	 * the same process.
	 */
	public static void setmCurrentFilter(int currentFilter) {
		mCurrentFilter = currentFilter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created activity keeps its restored fragment, or still waits for the photo.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel or back from the picker leaves nothing to edit, so the activity closes, and data
		// is read only after this check.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Uri path = data.getData();
		// saveThumbnail runs synchronously on the main thread while the arguments are built, so
		// the file is written before the fragment is created. The effect number falls back to 0
		// when the launch intent lacks it.
		getSupportFragmentManager()
				.beginTransaction()
				.add(android.R.id.content,
						EditEffectFragment.newInstance(getIntent().getIntExtra(
								EditEffectFragment.EXTRA_SELECT_EFFECT_NUM, 0),
								path.toString(), saveThumbnail(path))).commit();
	}

	/**
	 * Writes a small copy of the photo for the FX buttons, and returns its file path.
	 */
	private String saveThumbnail(Uri path) {
		// A fixed name in the cache dir, so each pick overwrites the previous thumbnail.
		File thumbnailFile = new File(getCacheDir(), "thumbnail.jpg");
		try {
			InputStream imageStream = getContentResolver().openInputStream(path);
			Bitmap photo = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
			// The width is fixed at 120 and the height keeps the aspect with integer division: a
			// 400x300 photo gives 120*300/400 = 90 rows.
			Bitmap thumbnail = Bitmap.createScaledBitmap(photo, 120,
					120 * photo.getHeight() / photo.getWidth(), true);
			FileOutputStream fos = new FileOutputStream(thumbnailFile);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			// On a read or write failure only a warning is logged and the path is still returned,
			// so the file at that path may be absent or left from an earlier pick.
			Log.w(EditEffectFragment.TAG, e);
		}
		return thumbnailFile.getAbsolutePath();
	}

	/**
	 * Keeps the shown dialog in the field that hideProgressDialog reads.
	 */
	public void showFilterProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "Applying filter...");
	}

	public void hideProgressDialog() {
		// Null when this instance never showed a dialog, for example after re-creation, and then
		// the call does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
