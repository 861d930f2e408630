/*
 * Builds a photo editing screen: the user's photo, a chosen effect image and a frame image are
 * handed to an EditImageView, and a bottom menu switches between a shared seek bar and a
 * horizontal strip of frame or filter buttons. Views and bitmaps live in static fields, so each
 * new view recycles the previous bitmaps before decoding new ones. Picking a filter starts a
 * static FilterTask that decodes the full photo off the UI thread, filters it with PhotoProcessing
 * and swaps the result into the view; a recreated fragment reattaches a running task in onCreate.
 * Done writes the composed image to a JPEG and passes its path to ShareActivity.
 */
package com.torlalia.android.galaxypic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.torlalia.android.galaxypicfree.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Expects to be built through newInstance, since onCreate, onCreateView, initScrollView and
 * fxButtonTap all read its arguments bundle, and to be hosted by an EditEffectActivity, which
 * onCreate and fxButtonTap cast to.
 */
public class EditEffectFragment extends Fragment {
	/**
	 * Log or request TAG
	 */
	public static final String TAG = "GalaxyPic";
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Created in onCreateView and then resumed, paused and destroyed with the fragment; the null
	 * checks in those callbacks cover calls made before any view exists.
	 */
	private AdView adView;
	/**
	 * Static so that the static FilterTask can read it; fxButtonTap sets it before each task
	 * starts, because doInBackground opens this URI.
	 */
	private static Uri mPath;

	/**
	 * Argument key for the selected effect number.
	 */
	public static final String EXTRA_SELECT_EFFECT_NUM = "com.torlalia.android.galaxypic.select_effect_num";

	/**
	 * These static view fields are reassigned in every onCreateView, so they point at the latest
	 * inflated layout.
	 */
	private static ImageButton mResizeButton, mRotateButton, mIntensityButton,
			mFrameButton, mFXButton;

	private static ImageButton mCancelButton, mDoneButton;

	private static LinearLayout mSubMenuView;
	private static EditImageView mainImageView;
	private static TextView mTitleTextView, mVolume;
	private static SeekBar mSeekBar;
	private static HorizontalScrollView mScrollView;
	Bitmap result;
	/**
	 * Values 0 to 2 choose which EditImageView value the seek bar writes (scale, rotate,
	 * intensity); 3 and 4 mean a button strip is shown and the seek bar listener ignores them.
	 */
	int selectedSubmenuNum;
	/**
	 * Shared with FilterTask; each one is recycled before it is replaced so the old pixels are
	 * freed at once.
	 */
	private static Bitmap mOriginImage, mEffectImage, mFrameImage,
			mThumbnailImage;

	/**
	 * The "path" string is later parsed as a content URI, and the "thumbnail" string is read as a
	 * plain file path by BitmapFactory.decodeFile.
	 */
	public static EditEffectFragment newInstance(int effectNum,
			String filePath, String thumbnailFilePath) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_SELECT_EFFECT_NUM, effectNum);
		args.putString("path", filePath);
		args.putString("thumbnail", thumbnailFilePath);

		EditEffectFragment fragment = new EditEffectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public EditEffectFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getInt(EXTRA_SELECT_EFFECT_NUM);
		// A filter still running for a destroyed activity is handed to this one.
		if (sFilterTask != null) {
			// The cast requires the host activity to be an EditEffectActivity.
			sFilterTask.reattachActivity((EditEffectActivity) getActivity());
		}

		/**
		 * Info toast
		 */
		String infoMessage = "Touch & Move Effect";
		Toast.makeText(getActivity(), infoMessage, Toast.LENGTH_SHORT)
				.show();
	}
   @Override
   public void onStart() {
       super.onStart();
       // Paired with activityStop in onStop so the tracker sees this screen's visible span.
       EasyTracker.getInstance().activityStart(getActivity());
   }

   @Override
   public void onStop() {
       super.onStop();
       EasyTracker.getInstance().activityStop(getActivity());
   }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_edit_effect, container,
				false);
		// The banner is made in code and appended as the last child of fragmentContainer.
		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.fragmentContainer);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(
						"INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();
		adView.loadAd(adRequest);
		mainImageView = (EditImageView) v.findViewById(R.id.edit_imageView);

		// The path must be a URI string that the content resolver can open, as the same string is
		// opened again by FilterTask.
		Uri path = Uri.parse(getArguments().getString("path"));

		// The static bitmap outlives the previous view, so it is recycled once the photo opens,
		// before a new one is decoded.
		try {
			InputStream imageStream = getActivity().getContentResolver()
					.openInputStream(path);
			if (mOriginImage != null) {
				mOriginImage.recycle();
			}
			mOriginImage = BitmapFactory.decodeStream(imageStream);
			imageStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mEffectImage != null) {
			mEffectImage.recycle();
		}
		// The effect drawable is found by name, so effect number 3 loads the drawable named
		// img_effect_3.
		mEffectImage = BitmapFactory
				.decodeResource(
						getResources(),
						getActivity()
								.getResources()
								.getIdentifier(
										"img_effect_"
												+ getArguments()
														.getInt(EXTRA_SELECT_EFFECT_NUM),
										"drawable",
										getActivity().getPackageName()));
		if (mFrameImage != null) {
			mFrameImage.recycle();
		}
		// The view always starts with frame 0, the same drawable the first frame button loads.
		mFrameImage = BitmapFactory.decodeResource(getResources(),
				getActivity().getResources().getIdentifier("img_frame_0",
						"drawable", getActivity().getPackageName()));

		int measuredWidth = 0;
		int measuredHeight = 0;

		Point size = new Point();
		WindowManager w = getActivity().getWindowManager();

		// From API 13 the display size comes from getSize; older devices use the deprecated width
		// and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			measuredWidth = size.x;
			measuredHeight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			measuredWidth = d.getWidth();
			measuredHeight = d.getHeight();
		}
		float imgWidth = mOriginImage.getWidth();
		float imgHeight = mOriginImage.getHeight();
		float scaleWidth = measuredWidth;
		// The photo may take the full screen width but only 60% of its height, leaving room for
		// the menus.
		float scaleHeight = (float) (measuredHeight * 0.6);
		float ratio;
		float height = 0;
		float width = 0;
		Log.i(TAG, "height width:" + imgWidth + ",height:" + imgHeight);
		// Landscape fits the width: a 4000x3000 photo on a 1080x1920 screen gives ratio 0.27, so
		// 1080x810. Portrait fits 1152 (0.6 of 1920): a 3000x4000 photo gives ratio 0.288, so
		// 864x1152. A square photo becomes screen width on both sides.
		if (imgWidth > imgHeight) {
			ratio = scaleWidth / imgWidth;
			height = imgHeight * ratio;
			width = scaleWidth;
			Log.i(TAG, "width width:" + width + ",height:" + height);

		} else if (imgWidth < imgHeight) {
			ratio = scaleHeight / imgHeight;
			width = imgWidth * ratio;
			height = scaleHeight;
			Log.i(TAG, "height width:" + imgWidth + ",frameHeithe:"
					+ scaleHeight + ",imageHeith:" + imgHeight + ",ratio:"
					+ ratio + ",height:" + height);

		} else {
			width = measuredWidth;
			height = width;
		}
		ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
		params.width = (int) width;
		params.height = (int) height;
		mainImageView.setLayoutParams(params);

		// This reset runs before bottomMenuTap below copies scaleValue into the seek bar.
		mainImageView.initEditValue();
		mainImageView.setOriginImage(mOriginImage);
		mainImageView.setEffectImage(mEffectImage);
		mainImageView.setFrameImage(mFrameImage);

		mCancelButton = (ImageButton) v.findViewById(R.id.edit_btn_cancel);
		mDoneButton = (ImageButton) v.findViewById(R.id.edit_btn_done);

		mResizeButton = (ImageButton) v.findViewById(R.id.edit_btn_menu_0);
		mRotateButton = (ImageButton) v.findViewById(R.id.edit_btn_menu_1);
		mIntensityButton = (ImageButton) v.findViewById(R.id.edit_btn_menu_2);
		mFrameButton = (ImageButton) v.findViewById(R.id.edit_btn_menu_3);
		mFXButton = (ImageButton) v.findViewById(R.id.edit_btn_menu_4);
		mSubMenuView = (LinearLayout) v.findViewById(R.id.edit_subMenuView);
		mTitleTextView = (TextView) v.findViewById(R.id.edit_subMenuTitle);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);

		// Opens the Resize tab first; the seek bar listener is not attached yet, so this
		// setProgress does not reach onProgressChanged.
		bottomMenuTap(mResizeButton);

		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// invalidate only schedules a redraw, which runs after the value below is stored,
				// so the new value is drawn.
				mainImageView.invalidate();
				switch (selectedSubmenuNum) {
				case 0:
					mainImageView.scaleValue = progress;
					break;
				case 1:
					mainImageView.rotateValue = progress;
					break;
				case 2:
					mainImageView.intensityValue = progress;
					break;

				default:
					break;
				}

			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mDoneButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// saveTempPhoto signals failure by returning an empty path, checked next.
				String pathofBmp = saveTempPhoto(mainImageView
						.getResultImage());
				if (pathofBmp.length() == 0) {
					Toast.makeText(getActivity(), "Could not save the picture",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(getActivity(), ShareActivity.class);
				i.putExtra("path", pathofBmp);
				startActivity(i);
			}
		});

		// All five menu buttons go through bottomMenuTap, which tells them apart by view id.
		mResizeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bottomMenuTap(v);
			}
		});
		mRotateButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bottomMenuTap(v);
			}
		});
		mIntensityButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bottomMenuTap(v);
			}
		});
		mFrameButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bottomMenuTap(v);
			}
		});
		mFXButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bottomMenuTap(v);
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Hides the sub menu, the seek bar and any button strip and puts back every untapped icon, so
	 * bottomMenuTap can then show and highlight just one tab.
	 */
	private void resetMenuButton() {

		mSubMenuView.setVisibility(View.INVISIBLE);
		mSeekBar.setVisibility(View.GONE);

		if (mScrollView != null) {
			mScrollView.setVisibility(View.GONE);
		}

		mResizeButton.setImageResource(R.drawable.btn_resize);
		mRotateButton.setImageResource(R.drawable.btn_rotate);
		mIntensityButton.setImageResource(R.drawable.btn_intensity);
		mFrameButton.setImageResource(R.drawable.btn_frame);
		mFXButton.setImageResource(R.drawable.btn_fx);

	}

	/**
	 * Only the first three frame ids load a frame; every other frame button from initScrollView
	 * falls to the default branch and shows the upgrade dialog. Each load recycles the old frame
	 * bitmap and then redraws the view.
	 */
	private void frameButtonTap(View v) {
		switch (v.getId()) {
		case R.id.btn_frame_0:
			Log.i(TAG, "frameButtonTap0");
			if (mFrameImage != null) {
				mFrameImage.recycle();
			}
			mFrameImage = BitmapFactory.decodeResource(getResources(),
					getActivity().getResources().getIdentifier("img_frame_0",
							"drawable", getActivity().getPackageName()));
			mainImageView.setFrameImage(mFrameImage);
			mainImageView.invalidate();
			break;
		case R.id.btn_frame_1:
			Log.i(TAG, "frameButtonTap1");
			if (mFrameImage != null) {
				mFrameImage.recycle();
			}
			mFrameImage = BitmapFactory.decodeResource(getResources(),
					getActivity().getResources().getIdentifier("img_frame_1",
							"drawable", getActivity().getPackageName()));
			mainImageView.setFrameImage(mFrameImage);
			mainImageView.invalidate();
			break;

		case R.id.btn_frame_2:
			Log.i(TAG, "frameButtonTap2");
			if (mFrameImage != null) {
				mFrameImage.recycle();
			}
			mFrameImage = BitmapFactory.decodeResource(getResources(),
					getActivity().getResources().getIdentifier("img_frame_2",
							"drawable", getActivity().getPackageName()));
			mainImageView.setFrameImage(mFrameImage);
			mainImageView.invalidate();
			break;
		default:
			showUpgradeDialog();
			break;
		}

	}

	/**
	 * Fills mSubMenuView with a new scroll strip: menu 3 gives 13 frame image buttons, menu 4
	 * gives 12 filter preview buttons, any other number an empty strip. Button ids are found by
	 * name (btn_frame_i or btn_fx_i), which frameButtonTap and fxButtonTap switch on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initScrollView(int menuNum) {
		// The previous tab's scroll view is taken out before a new one is made.
		if (mScrollView != null) {
			mSubMenuView.removeView(mScrollView);
		}
		mScrollView = new HorizontalScrollView(getActivity());
		mScrollView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		mScrollView.setBackgroundColor(Color.parseColor("#80808080"));
		mScrollView.setHorizontalScrollBarEnabled(false);

		mSubMenuView.addView(mScrollView);

		LinearLayout scrollViewLayout = new LinearLayout(getActivity());
		scrollViewLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		scrollViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		mScrollView.addView(scrollViewLayout);
		int numOfButton = 0;
		// The loop count decides how many buttons are built, so it must match the number of
		// btn_frame_ or btn_fx_ resources and ids.
		if (menuNum == 3) {
			numOfButton = 13;
		} else if (menuNum == 4) {
			numOfButton = 12;
		}
		for (int i = 0; i < numOfButton; i++) {
			if (menuNum == 3) {
				ImageButton anImageButton = new ImageButton(getActivity());
				anImageButton.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
						17f));
				anImageButton.setPadding(15, 15, 15, 15);
				anImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int drawableId = getActivity().getResources().getIdentifier(
						"btn_frame_" + i, "drawable",
						getActivity().getPackageName());

				anImageButton.setImageResource(drawableId);
				anImageButton.setBackgroundColor(Color.TRANSPARENT);
				int btn_id = getActivity().getResources().getIdentifier(
						"btn_frame_" + i, "id", getActivity().getPackageName());
				anImageButton.setId(btn_id);
				anImageButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						frameButtonTap(v);
					}
				});

				// Buttons from index 3 on, which frameButtonTap answers with the upgrade dialog,
				// are drawn at 85% size and turned -45 degrees about the Y axis.
				if (i > 2) {
					anImageButton.setScaleX(0.85f);
					anImageButton.setScaleY(0.85f);
					anImageButton.setRotationY(-45);
				}
				scrollViewLayout.addView(anImageButton);

			} else if (menuNum == 4) {
				Button anButton = new Button(getActivity());
				anButton.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
						17f));

				// The thumbnail is decoded again for every filter button, so 12 buttons mean 12
				// decodes; each preview is filterPhoto applied to it with the button's index as
				// the filter number.
				if (mThumbnailImage != null) {
					mThumbnailImage.recycle();
				}
				mThumbnailImage = BitmapFactory.decodeFile(getArguments()
						.getString("thumbnail"));

				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(),
						PhotoProcessing.filterPhoto(mThumbnailImage, i));

				// setBackground exists from API 16; older devices take the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					anButton.setBackground(bitmapDrawable);
				} else {
					anButton.setBackgroundDrawable(bitmapDrawable);
				}
				
				anButton.setTextColor(Color.WHITE);
				
				// Labels follow the filter numbers passed to filterPhoto, so index i names filter
				// i.
				switch (i) {
				case 0:
					anButton.setText("Original");
					break;
				case 1:
					anButton.setText("Instafix");
					break;
				case 2:
					anButton.setText("Ansel");
					break;
				case 3:
					anButton.setText("Testino");
					break;
				case 4:
					anButton.setText("XPro");
					break;
				case 5:
					anButton.setText("Retro");
					break;
				case 6:
					anButton.setText("B&W");
					break;
				case 7:
					anButton.setText("Sepia");
					break;
				case 8:
					anButton.setText("Cyano");
					break;
				case 9:
					anButton.setText("Georgia");
					break;
				case 10:
					anButton.setText("Sahara");
					break;
				case 11:
					anButton.setText("HDR");
					break;
				}
				
				int btn_id = getActivity().getResources().getIdentifier(
						"btn_fx_" + i, "id", getActivity().getPackageName());
				anButton.setId(btn_id);
				anButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						fxButtonTap(v);
					}
				});

				if (i > 2) {
					anButton.setScaleX(0.85f);
					anButton.setScaleY(0.85f);
					anButton.setRotationY(-45);
				} else {
					anButton.setTextColor(Color.WHITE);
				}
				scrollViewLayout.addView(anButton);
			}
		}
	}

	/**
	 * Only filters 0 to 2 run; other ids show the upgrade dialog. Each run stores a new FilterTask
	 * in sFilterTask so onCreate can reattach it, sets mPath before execute because doInBackground
	 * reads it, and sends the stored current filter as params[0].
	 */
	private void fxButtonTap(View v) {
		EditEffectActivity activity = (EditEffectActivity) getActivity();
		
		switch (v.getId()) {
		case R.id.btn_fx_0:
			Log.i(TAG, "fx 0 ButtonTap");
			sFilterTask = new FilterTask(activity);
			mPath = Uri.parse(getArguments().getString("path"));
			 EditEffectActivity.setmCurrentFilter(0);
			 sFilterTask.execute(EditEffectActivity.mCurrentFilter);
			break;
		case R.id.btn_fx_1:
			Log.i(TAG, "fx 1 ButtonTap");
			sFilterTask = new FilterTask(activity);
			mPath = Uri.parse(getArguments().getString("path"));
			 EditEffectActivity.setmCurrentFilter(1);
			 sFilterTask.execute(EditEffectActivity.mCurrentFilter);
			break;

		case R.id.btn_fx_2:
			Log.i(TAG, "fx 2 ButtonTap");
			sFilterTask = new FilterTask(activity);
			mPath = Uri.parse(getArguments().getString("path"));
			 EditEffectActivity.setmCurrentFilter(2);
			 sFilterTask.execute(EditEffectActivity.mCurrentFilter);
			break;

		default:
			showUpgradeDialog();
			break;
		}

	}

	/**
	 * selectedSubmenuNum is set before setProgress, because setProgress can call
	 * onProgressChanged, which uses it to pick the field to write; the stored value is written
	 * back to the same field.
	 */
	private void bottomMenuTap(View v) {
		resetMenuButton();
		mSubMenuView.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.edit_btn_menu_0:
			selectedSubmenuNum = 0;
			mTitleTextView.setText("Resize");

			mSeekBar.setVisibility(View.VISIBLE);
			mResizeButton.setImageResource(R.drawable.btn_resize_tapped);

			mSeekBar.setProgress(mainImageView.scaleValue);
			mSeekBar.setMax(100);
			break;
		case R.id.edit_btn_menu_1:
			selectedSubmenuNum = 1;
			mTitleTextView.setText("Rotate");

			mSeekBar.setVisibility(View.VISIBLE);
			mRotateButton.setImageResource(R.drawable.btn_rotate_tapped);

			mSeekBar.setProgress(mainImageView.rotateValue);
			mSeekBar.setMax(100);
			break;
		case R.id.edit_btn_menu_2:
			selectedSubmenuNum = 2;
			mTitleTextView.setText("Intensity");

			mSeekBar.setVisibility(View.VISIBLE);
			mIntensityButton.setImageResource(R.drawable.btn_intensity_tapped);

			mSeekBar.setProgress(mainImageView.intensityValue);
			mSeekBar.setMax(100);
			break;
		case R.id.edit_btn_menu_3:
			selectedSubmenuNum = 3;
			mTitleTextView.setText("Frame");
			// initScrollView assigns mScrollView, so it must run before the next line. Each call
			// replaces the scroll view in mSubMenuView.
			initScrollView(selectedSubmenuNum);
			mScrollView.setVisibility(View.VISIBLE);
			mFrameButton.setImageResource(R.drawable.btn_frame_tapped);

			break;

		case R.id.edit_btn_menu_4:
			selectedSubmenuNum = 4;
			mTitleTextView.setText("FX");
			initScrollView(selectedSubmenuNum);
			mScrollView.setVisibility(View.VISIBLE);
			mFXButton.setImageResource(R.drawable.btn_fx_tapped);
			break;

		default:
			break;
		}

	}

	/**
	 * Writes the bitmap as a quality 95 JPEG to GalaxyPic/tmp_resultImage.jpg on external storage,
	 * overwriting it each time, and returns its absolute path. If the file cannot be opened, for
	 * example when mkdirs fails, it logs and returns an empty string.
	 */
	public String saveTempPhoto(final Bitmap bitmap) {
		FileOutputStream fos = null;

		final File saveDir = new File(//
				Environment.getExternalStorageDirectory().getAbsolutePath() //
						+ "/GalaxyPic/");

		if (!saveDir.isDirectory()) {
			saveDir.mkdirs();
		}
		final String filename = "tmp_resultImage.jpg";

		final File saveFile = new File(saveDir, filename);

		try {
			fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

			return saveFile.getAbsolutePath();

		} catch (final FileNotFoundException e) {
			Log.w(TAG, e);
		} finally {
			// The finally block runs even after the return in try, so the stream is flushed and
			// closed before the path reaches the caller; close errors are ignored.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (final IOException e) {
				}
			}
		}
		return "";
	}

	/**
	 * A dialog that cannot be dismissed by back or outside touch: Upgrade opens the store listing
	 * through proVersion, No cancels it.
	 */
	private void showUpgradeDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		alt_bld.setMessage(
				"-No WaterMark & No AD\n-Use all frames\n-Use all FXs")
				.setCancelable(false)
				.setPositiveButton("Upgrade",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								proVersion();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Action for 'NO' Button
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle("Upgrade to GalaxyPic PRO");
		alert.show();
	}

	public void proVersion() {
		// ACTION_VIEW on the listing URI lets the system pick the app that handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("https://play.google.com/store/apps/details?id=com.torlalia.android.galaxypic"));
		startActivity(intent);
	}

	/**
	 * AsyncTask for image filtering.
	 */
	private static class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * Weak so a finished or rotated activity can be collected while the task runs;
		 * reattachActivity swaps in the new one.
		 */
		WeakReference<EditEffectActivity> mActivityRef;

		/**
		 * Constructs a new AsyncTask for image filtering.
		 * 
		 * @param activity
		 *            The activity that shows the progress dialog while the
		 *            filter runs.
		 */
		public FilterTask(EditEffectActivity activity) {
			mActivityRef = new WeakReference<EditEffectActivity>(activity);
		}

		/**
		 * A new activity has no progress dialog, so one is shown again if the task is still
		 * running; a finished task only updates the reference.
		 */
		public void reattachActivity(EditEffectActivity activity) {
			mActivityRef = new WeakReference<EditEffectActivity>(activity);
			if (this.getStatus().equals(Status.RUNNING)) {
				activity.showFilterProgressDialog();
			}
		}

		private EditEffectActivity getActivity() {
			// Null when the reference was never set or the activity was collected, so every caller
			// checks for null.
			return mActivityRef == null ? null : mActivityRef.get();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up before decoding
			// starts.
			final EditEffectActivity activity = getActivity();
			if (activity != null) {
				activity.showFilterProgressDialog();
			}
		}

		/**
		 * Runs on a worker thread. It decodes the full image from mPath and filters it with filter
		 * number params[0], leaving the shared original to onPostExecute. It returns null when the
		 * activity is gone or the image cannot be opened.
		 */
		@Override
		protected Bitmap doInBackground(final Integer... params) {
			final EditEffectActivity activity = getActivity();				

			Bitmap bitmap = null;
			if (activity != null) {				
				InputStream is = null;
				try {
					is = activity.getContentResolver().openInputStream(mPath);
					// The filter number comes from fxButtonTap, 0 to 2.
					final int position = params[0];
					bitmap = PhotoProcessing.filterPhoto(
							BitmapFactory.decodeStream(is), position);
					is.close();

				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}

			}

			return bitmap;
		}

		/**
		 * Runs on the UI thread. The filtered bitmap replaces the original, which is recycled, and
		 * the view shows it; the progress dialog is closed.
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			final EditEffectActivity activity = getActivity();
			if (activity != null) {
				if (result != null) {
					if (mOriginImage != null) {
						mOriginImage.recycle();
					}
					mOriginImage = result;
				}
				// Even with no result the view is bound to the current original again and the
				// dialog is hidden, so a failed filter still closes the progress dialog.
				mainImageView.setOriginImage(mOriginImage);
				mainImageView.invalidate();
				activity.hideProgressDialog();
			}
		}
	}

	/**
	 * Static so it outlives a recreated fragment; it holds the last task started by fxButtonTap,
	 * which onCreate reattaches.
	 */
	private static FilterTask sFilterTask;
}
