/*
 * Custom view that stacks three bitmaps sized to itself: the photo filling the view, then the
 * effect around a movable centre with its scale, turn and opacity, then the frame filling the
 * view. The slider fields and the centre are read afresh on every onDraw. The setters only store
 * bitmaps and don't redraw, while a touch moves the centre and invalidates by itself.
 * getResultImage runs the same onDraw into an offscreen bitmap, so a saved picture matches the
 * screen.
 */
package com.torlalia.android.galaxypic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The picture being edited: the photo, the effect over it and the frame on top.
 */
public class EditImageView extends View {
	/**
	 * Set by the slider, from 0 to 100. The effect is scaleValue percent of the view's width,
	 * turned by rotateValue hundredths of a full turn, and intensityValue percent opaque.
	 */
	int scaleValue, rotateValue, intensityValue;
	/**
	 * The effect's centre, as a fraction of the view's width and height.
	 */
	private float mEffectX, mEffectY;
	/**
	 * Any of these may be null, and onDraw then skips that layer.
	 */
	private Bitmap mOriginImage, mEffectImage, mFrameImage;
	/**
	 * Bitmap filtering smooths the scaled, turned effect. Its alpha is set again on each draw from
	 * intensityValue.
	 */
	private final Paint mEffectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public EditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The effect in the middle at half the width, unturned and fully shown.
	 */
	public void initEditValue() {
		scaleValue = 50;
		rotateValue = 0;
		intensityValue = 100;
		mEffectX = 0.5f;
		mEffectY = 0.5f;
	}

	public void setOriginImage(Bitmap originImage) {
		mOriginImage = originImage;
	}

	public void setEffectImage(Bitmap effectImage) {
		mEffectImage = effectImage;
	}

	public void setFrameImage(Bitmap frameImage) {
		mFrameImage = frameImage;
	}

	/**
	 * Returns a new bitmap of the picture as the view shows it.
	 */
	public Bitmap getResultImage() {
		// Needs a laid-out view, because createBitmap throws when the width or height is 0.
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// Calls onDraw rather than draw, so only the three layers are rendered, with no view
		// background.
		onDraw(new Canvas(result));
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect all = new Rect(0, 0, width, height);
		if (mOriginImage != null) {
			canvas.drawBitmap(mOriginImage, null, all, null);
		}
		if (mEffectImage != null) {
			// The height follows the effect bitmap's own aspect: in a 320-wide view at scaleValue
			// 50 the effect is 160 wide, and a 200x100 effect bitmap is drawn 80 high.
			float effectWidth = width * scaleValue / 100f;
			float effectHeight = effectWidth * mEffectImage.getHeight() / mEffectImage.getWidth();
			canvas.save();
			// Translate first, then rotate, so the effect turns about its own centre; this is why
			// the RectF below is centred on the origin.
			canvas.translate(mEffectX * width, mEffectY * height);
			// 3.6 degrees per step, so rotateValue 50 is 180 degrees and 100 is a full turn.
			canvas.rotate(rotateValue * 3.6f);
			// Integer maths maps 100 to 255 and 50 to 127.
			mEffectPaint.setAlpha(intensityValue * 255 / 100);
			canvas.drawBitmap(mEffectImage, null, new RectF(-effectWidth / 2, -effectHeight / 2,
					effectWidth / 2, effectHeight / 2), mEffectPaint);
			// Restores the canvas so the frame is drawn without the effect's translation and turn.
			canvas.restore();
		}
		if (mFrameImage != null) {
			canvas.drawBitmap(mFrameImage, null, all, null);
		}
	}

	/**
	 * Touch & Move: the effect follows the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored as a fraction, so the centre keeps its relative place if the view changes size.
		// Every action, including the first down, moves it.
		mEffectX = event.getX() / getWidth();
		mEffectY = event.getY() / getHeight();
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
