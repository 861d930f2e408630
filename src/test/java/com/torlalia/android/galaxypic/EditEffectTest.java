/*
 * Robolectric tests that drive the whole edit flow. Each test launches the app, answers the pick
 * request with a generated blue JPEG, then taps tabs, moves the slider, drags, picks frames and
 * filters, and reads rendered pixels through getResultImage. The helpers share the controller and
 * activity fields, which each launch replaces. Because the photo is pure blue, a red channel above
 * 128 means the effect is present. A tab counts as selected when its button image is strongly red
 * at (10,10).
 */
package com.torlalia.android.galaxypic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.torlalia.android.galaxypicfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a person uses it, on Robolectric's 320x470 screen, with a blue photo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEffectTest {
	/**
	 * Replaced on every launch, so after recreate a test must read activity from the controller
	 * again.
	 */
	private ActivityController<EditEffectActivity> controller;
	private EditEffectActivity activity;

	private Intent launch() {
		controller = Robolectric.buildActivity(EditEffectActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		// This is the pick request the activity started from onCreate.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static File bluePhoto(String name, int width, int height) throws Exception {
		// Written to the app's cache dir and handed to the activity as a file URI, which its
		// content resolver opens.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return photo;
	}

	/** Starts the app and answers its request with a blue photo of the given size. */
	private EditImageView start(int width, int height) throws Exception {
		Intent pick = launch();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(bluePhoto("photo.jpg", width, height))));
		// Idling runs the fragment transaction committed in onActivityResult, so the edit views
		// exist before findViewById.
		shadowOf(Looper.getMainLooper()).idle();
		return (EditImageView) activity.findViewById(R.id.edit_imageView);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// Idling lets work posted by the click finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The effect is magenta over the blue photo. */
	private static boolean effectAt(EditImageView view, int x, int y) {
		// Each call renders a new bitmap, so it reflects the current slider and touch state.
		return Color.red(view.getResultImage().getPixel(x, y)) > 128;
	}

	private boolean tapped(int id) {
		ImageButton button = (ImageButton) activity.findViewById(id);
		// Reads the button's current image, since tabs change their picture when selected rather
		// than any state flag.
		return Color.red(((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(10, 10)) > 200;
	}

	private ViewGroup scroller() {
		ViewGroup subMenu = (ViewGroup) activity.findViewById(R.id.edit_subMenuView);
		// The scroller is the sub-menu's last child, and the assert fails when the current tab
		// shows no scroller.
		ViewGroup scrollView = (ViewGroup) subMenu.getChildAt(subMenu.getChildCount() - 1);
		assertEquals(View.VISIBLE, scrollView.getVisibility());
		// Its first child holds the buttons, one per frame or filter.
		return (ViewGroup) scrollView.getChildAt(0);
	}

	private AlertDialog upgradeDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checking the title tells the upgrade dialog apart from other dialogs, such as the
		// progress one.
		assertEquals("Upgrade to GalaxyPic PRO", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void startAsksForPhotoAndShowsItSizedToScreen() throws Exception {
		EditImageView view = start(400, 300);
		// A 400x300 landscape photo takes the screen width of 320 and keeps its aspect:
		// 320*300/400 = 240.
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(240, view.getLayoutParams().height);
		// The effect starts centred at (160,120) and 160 wide, spanning x 80 to 240, so it covers
		// x 120.
		assertTrue(effectAt(view, 120, 160));
		// The default frame puts white at the left edge.
		assertEquals(Color.WHITE, view.getResultImage().getPixel(2, 120));
		assertEquals("Touch & Move Effect", ShadowToast.getTextOfLatestToast());
		assertEquals("Resize", ((TextView) activity.findViewById(R.id.edit_subMenuTitle)).getText());
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.fragmentContainer);
		// The ad banner is the container's last child.
		assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);

		// Portrait: 60% of the screen's height; square: the screen's width.
		view = start(300, 400);
		// A 300x400 portrait photo is 60% of 470 = 282 high and 282*300/400 = 211 wide after
		// integer division.
		assertEquals(211, view.getLayoutParams().width);
		assertEquals(282, view.getLayoutParams().height);
		view = start(200, 200);
		assertEquals(320, view.getLayoutParams().height);

		// A fresh launch, used to check the request itself and the cancel path.
		Intent request = launch();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// A cancel comes with null data, and the activity must finish without reading it.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bottomMenuShowsTappedTabOnly() throws Exception {
		start(400, 300);
		View seekBar = activity.findViewById(R.id.seekbar);
		TextView title = (TextView) activity.findViewById(R.id.edit_subMenuTitle);
		// The Resize tab starts selected.
		assertTrue(tapped(R.id.edit_btn_menu_0));
		tap(R.id.edit_btn_menu_1);
		assertEquals("Rotate", title.getText());
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		assertTrue(tapped(R.id.edit_btn_menu_1));
		assertFalse(tapped(R.id.edit_btn_menu_0));
		tap(R.id.edit_btn_menu_3);
		assertEquals("Frame", title.getText());
		// The Frame tab hides the slider and shows 13 frame buttons instead.
		assertEquals(View.GONE, seekBar.getVisibility());
		assertEquals(13, scroller().getChildCount());
		assertTrue(tapped(R.id.edit_btn_menu_3));
		assertFalse(tapped(R.id.edit_btn_menu_1));
		View frames = (View) scroller().getParent();
		tap(R.id.edit_btn_menu_4);
		assertEquals("FX", title.getText());
		// The frame scroller is taken away, not left behind the FX one.
		assertNull(frames.getParent());
		// FX shows 12 buttons, one for each filter number in PhotoProcessing.
		assertEquals(12, scroller().getChildCount());
		assertTrue(tapped(R.id.edit_btn_menu_4));
		assertFalse(tapped(R.id.edit_btn_menu_3));
	}

	@Test
	public void sliderSetsScaleRotationAndIntensity() throws Exception {
		EditImageView view = start(400, 300);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// At scale 50 the effect spans x 80 to 240, so x 60 is still photo.
		assertFalse(effectAt(view, 60, 160));
		// setProgress reaches the view through the change listener at once, with no idle.
		seekBar.setProgress(80);
		assertEquals(80, view.scaleValue);
		// At scale 80 the effect is 256 wide, spanning x 32 to 288, which covers x 60.
		assertTrue(effectAt(view, 60, 160));

		tap(R.id.edit_btn_menu_1);
		// Each tab loads its own value into the slider, and rotation starts at 0.
		assertEquals(0, seekBar.getProgress());
		assertTrue(effectAt(view, 120, 160));
		seekBar.setProgress(50);
		assertEquals(50, view.rotateValue);
		// Half a turn is 180 degrees about (160,120), which maps (120,160) onto (200,80). The part
		// of the effect that was at the first point now lies at the second.
		assertFalse(effectAt(view, 120, 160));
		assertTrue(effectAt(view, 200, 80));

		tap(R.id.edit_btn_menu_2);
		seekBar.setProgress(0);
		// Intensity 0 gives alpha 0, so the effect is gone everywhere.
		assertEquals(0, view.intensityValue);
		assertFalse(effectAt(view, 200, 80));
		tap(R.id.edit_btn_menu_0);
		// Back on Resize, the slider shows the 80 set earlier rather than a default.
		assertEquals(80, seekBar.getProgress());
	}

	@Test
	public void dragMovesEffect() throws Exception {
		EditImageView view = start(400, 300);
		long now = SystemClock.uptimeMillis();
		// The down at the centre leaves the effect in place, and the move puts its centre at
		// (250,60).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 120, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 250, 60, 0));
		// Centred at (250,60), the 160-wide effect spans x 170 to 330, which leaves out x 120 and
		// covers (210,100).
		assertFalse(effectAt(view, 120, 160));
		assertTrue(effectAt(view, 210, 100));
	}

	@Test
	public void framesZeroToTwoChangeFrameOthersOfferUpgrade() throws Exception {
		EditImageView view = start(400, 300);
		tap(R.id.edit_btn_menu_3);
		// Frame 1 turns the left border strongly red.
		scroller().getChildAt(1).performClick();
		int border = view.getResultImage().getPixel(2, 120);
		assertTrue(Color.red(border) > 200 && Color.blue(border) < 100);
		// Frame 5 is past the free frames, so it opens the upgrade dialog instead of changing the
		// frame.
		scroller().getChildAt(5).performClick();
		upgradeDialog();
	}

	@Test
	public void fxFiltersPhotoBehindProgressEvenAcrossRecreation() throws Exception {
		start(400, 300);
		List<Runnable> background = new ArrayList<Runnable>();
		// Queues the filter task's background step instead of running it, so the progress dialog
		// can be seen and the activity re-created while the step waits.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		tap(R.id.edit_btn_menu_4);
		Button original = (Button) scroller().getChildAt(0);
		Button blackAndWhite = (Button) scroller().getChildAt(6);
		assertEquals("Original", original.getText());
		assertEquals("B&W", blackAndWhite.getText());
		// Each thumbnail is a new bitmap: the fragment recycles the one it filtered.
		int pixel = ((BitmapDrawable) original.getBackground()).getBitmap().getPixel(5, 5);
		// The Original thumbnail stays blue.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		pixel = ((BitmapDrawable) blackAndWhite.getBackground()).getBitmap().getPixel(5, 5);
		// The B&W thumbnail is grey, so its red and blue are equal.
		assertEquals(Color.red(pixel), Color.blue(pixel));

		// Filter 2 is free, so it starts the task, which shows the progress dialog.
		scroller().getChildAt(2).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ProgressDialog);
		// Re-creation must not ask for a photo again, and it must show a new progress dialog for
		// the filter still running.
		controller.recreate();
		activity = controller.get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotSame(first, progress);
		assertTrue(progress.isShowing());
		// Runs the queued background step by hand, on the test thread.
		background.get(0).run();
		// The photo on show stays drawable until the filtered one replaces it.
		EditImageView view = (EditImageView) activity.findViewById(R.id.edit_imageView);
		view.getResultImage();
		// Idling delivers the task's result on the main thread, which hides the dialog and shows
		// the filtered photo.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		pixel = view.getResultImage().getPixel(30, 30);
		// Filter 2 removes colour, so the blue falls below 100 and equals the red.
		assertTrue(Color.blue(pixel) < 100);
		assertEquals(Color.red(pixel), Color.blue(pixel));

		tap(R.id.edit_btn_menu_4);
		// Filter 5, like frame 5, opens the upgrade dialog.
		scroller().getChildAt(5).performClick();
		upgradeDialog();
	}

	@Test
	public void upgradeDialogOpensStoreOrCloses() throws Exception {
		start(400, 300);
		tap(R.id.edit_btn_menu_3);
		scroller().getChildAt(3).performClick();
		AlertDialog dialog = upgradeDialog();
		// Not cancelable, so only its buttons close it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Frame 12, the last one, also asks for the upgrade.
		scroller().getChildAt(12).performClick();
		upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the host is checked, not the path of the store page.
		assertEquals("play.google.com", store.getData().getHost());
	}

	@Test
	public void doneSavesPictureAsShownAndOpensShare() throws Exception {
		start(400, 300);
		tap(R.id.edit_btn_done);
		// Saved under external storage with a fixed name, so each Done overwrites the previous
		// picture.
		File saved = new File(Environment.getExternalStorageDirectory(), "GalaxyPic/tmp_resultImage.jpg");
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// The saved picture is 320x240, the same size as the view.
		assertEquals(320, picture.getWidth());
		assertEquals(240, picture.getHeight());
		// The effect is at the centre, and the blue photo shows near the corner.
		assertTrue(Color.red(picture.getPixel(120, 160)) > 128);
		assertTrue(Color.blue(picture.getPixel(30, 30)) > 200);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Share receives the absolute path in the path extra.
		assertEquals(saved.getAbsolutePath(), share.getStringExtra("path"));
	}

	@Test
	public void shareShowsPictureAndSendsIt() throws Exception {
		// A 50x40 picture, so the width check shows that this very file was decoded.
		File picture = bluePhoto("picture.jpg", 50, 40);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("path", picture.getPath())).setup().get();
		ImageView image = (ImageView) share.findViewById(R.id.share_imageView);
		assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		share.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void cancelClosesEditScreen() throws Exception {
		start(400, 300);
		// Cancel closes the whole activity, not just the fragment.
		tap(R.id.edit_btn_cancel);
		assertTrue(activity.isFinishing());
	}
}
