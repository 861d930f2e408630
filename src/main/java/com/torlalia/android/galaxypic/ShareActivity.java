/*
 * Decodes the file at the path extra into the image view. On the button it offers the same file,
 * through the system chooser, to any app that accepts an image/jpeg send.
 */
package com.torlalia.android.galaxypic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.torlalia.android.galaxypicfree.R;

import java.io.File;

/**
 * Shows the saved picture, whose file path comes in the extra "path", and sends it to another app.
 */
public class ShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Final so the click listener below can reuse the same path for the shared file.
		final String path = getIntent().getStringExtra("path");
		((ImageView) findViewById(R.id.share_imageView)).setImageBitmap(BitmapFactory
				.decodeFile(path));
		findViewById(R.id.share_btn).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				// The picture is sent as a file URI built from that same path.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				startActivity(Intent.createChooser(intent, "Share"));
			}
		});
	}
}
