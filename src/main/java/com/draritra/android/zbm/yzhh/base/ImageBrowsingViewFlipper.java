/*
 * All touch input goes to a GestureDetector built in the constructor, whose callbacks call the
 * optional listeners and ViewFlipper's showNext and showPrevious. Those calls, like automatic
 * flipping, reach setDisplayedChild, which is the one place the mark is updated. setImgsDraw
 * supplies the pages, and each listener is null-checked before use.
 */
package com.draritra.android.zbm.yzhh.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Banner flipper: one page per image; a swipe flips, a tap reports the shown index, and every
 * page change moves the MarkView dot.
 */
public class ImageBrowsingViewFlipper extends ViewFlipper {

	public interface FlipperOnclicklistener {
		public void onFlipperClick(int position);
	}

	/**
	 * Receives true when a finger goes down and false on up or cancel, so a caller can tell when
	 * the banner is being held.
	 */
	public interface FlipperOntouchlistener {
		public void onFlipperTouchu(boolean flag);
	}

	/**
	 * Once this is set, getMarkView must return a non-null view, because setDisplayedChild calls
	 * it on every page change.
	 */
	public interface IImageBrowsingMark {
		public MarkView getMarkView();
	}

	private FlipperOnclicklistener flipperOnclickListener;
	private FlipperOntouchlistener flipperOntouchlistener;
	private IImageBrowsingMark mImgBrowsingMark;
	private GestureDetector gestureDetector;

	public ImageBrowsingViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// onTouchEvent returns the detector's result, so returning true here claims the
				// gesture and lets later move and up events reach this view.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (flipperOnclickListener != null && getChildCount() > 0) {
					flipperOnclickListener.onFlipperClick(getDisplayedChild());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (getChildCount() < 2) {
					return false;
				}
				// A negative X velocity means a leftward swipe, which advances using the
				// configured animations.
				if (velocityX < 0) {
					showNext();
				} else {
					// 向右滑：用反向动画显示上一页
					Animation in = getInAnimation();
					Animation out = getOutAnimation();
					// The reverse animations apply only to this one call, and the originals are
					// restored, so later flips keep their normal direction.
					setInAnimation(slide(-1f, 0f));
					setOutAnimation(slide(0f, 1f));
					showPrevious();
					setInAnimation(in);
					setOutAnimation(out);
				}
				return true;
			}
		});
	}

	private Animation slide(float fromX, float toX) {
		// Offsets are fractions of the parent's width: slide(-1f, 0f) enters from one full width
		// to the left, and slide(0f, 1f) leaves one width to the right, each over 500 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(500);
		return animation;
	}

	public void setImgsDraw(List<Bitmap> bitmaps) {
		// Pages are only appended here, so calling this twice shows every image twice.
		for (Bitmap bitmap : bitmaps) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setFlipperOnclickListener(FlipperOnclicklistener flipperOnclickListener) {
		this.flipperOnclickListener = flipperOnclickListener;
	}

	public void setFlipperOntouchlistener(FlipperOntouchlistener flipperOntouchlistener) {
		this.flipperOntouchlistener = flipperOntouchlistener;
	}

	public void setmImgBrowsingMark(IImageBrowsingMark mImgBrowsingMark) {
		this.mImgBrowsingMark = mImgBrowsingMark;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (flipperOntouchlistener != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				flipperOntouchlistener.onFlipperTouchu(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				flipperOntouchlistener.onFlipperTouchu(false);
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		// ViewAnimator wraps out-of-range indexes, so the mark reads the index back. With 3 pages
		// and page 2 showing, showNext asks for 3, which wraps to 0, and the dot moves to 0.
		if (mImgBrowsingMark != null) {
			mImgBrowsingMark.getMarkView().setMark(getDisplayedChild());
		}
	}
}
