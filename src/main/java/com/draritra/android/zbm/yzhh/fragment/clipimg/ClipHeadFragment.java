/*
 * Lets the user crop a square avatar. onCreateView decodes the picture from the realPath extra (or
 * imagePath), downsampled to about screen size, and places it in a ClipView. There, one finger
 * drags and two fingers zoom the image behind a fixed, centered square. On confirm, save cuts out
 * the part under the square with ClipView.clip, writes it as JPEG to imagePath and returns that
 * path with result code UserCenterFragment.HEAD_CLIP. After every move or zoom, fit keeps the
 * square covered by the image, so the cropped area stays within the bitmap.
 */
package com.draritra.android.zbm.yzhh.fragment.clipimg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.UserCenterFragment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：读取realPath（没有时为imagePath）的图片，拖动、缩放使头像落在方框内，
 * “确定”把方框内的图片写入imagePath，以结果码UserCenterFragment.HEAD_CLIP返回。
 */
public class ClipHeadFragment extends QHFragment {

	private ClipView clipView;
	private String imagePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_clip_head, container, false);
		fitHeader(rootView);
		TextView tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		TextView tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		RelativeLayout imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_homeTitle.setText("裁剪头像");
		tvbtn_submit.setText("确定");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		Intent intent = getActivity().getIntent();
		imagePath = intent.getStringExtra("imagePath");
		String realPath = intent.getStringExtra("realPath");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// When realPath is given it is the file that is read, while imagePath is always the file
		// that is written. When the two differ, the source picture is left untouched.
		Bitmap bitmap = decodeSampledBitmapFromFile(realPath != null ? realPath : imagePath,
				dm.widthPixels, dm.heightPixels);
		// A missing or unreadable file decodes to null; the screen then closes at once without
		// setting a result.
		if (bitmap == null) {
			QHToast.show(getActivity(), "图片读取失败！", 1, 2000);
			getActivity().finish();
			return rootView;
		}
		clipView = new ClipView(getActivity(), bitmap);
		((FrameLayout) rootView.findViewById(R.id.fl_clip)).addView(clipView);
		tvbtn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return rootView;
	}

	private void save() {
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			clipView.clip().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			QHToast.show(getActivity(), "图片保存失败！", 1, 2000);
			return;
		}
		Intent data = new Intent();
		data.putExtra("imagePath", imagePath);
		getActivity().setResult(UserCenterFragment.HEAD_CLIP, data);
		getActivity().finish();
	}

	/**
	 * 按不小于reqWidth×reqHeight的尺寸以2的幂采样读取图片；宽或高不大于0时原样读取，文件不存在时返回null。
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Keeps halving while the next halving still meets both requested sizes. For example,
			// a 4000×3000 image for 1000×700 ends at 4 (1000×750), because 8 would drop the width
			// to 500.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 图片和居中的方形裁剪框：单指拖动，双指缩放，方框始终被图片盖满。 */
	static class ClipView extends View {
		private final Bitmap bitmap;
		private final Matrix matrix = new Matrix();
		private final RectF frame = new RectF();
		private final Paint paint = new Paint();
		private final ScaleGestureDetector scaleDetector;
		private float lastX, lastY;
		/**
		 * Set while more than one finger is down. The first single-finger event after a pinch only
		 * resets lastX and lastY instead of moving the image, so it does not jump by the distance
		 * between the fingers.
		 */
		private boolean rebase;

		ClipView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			scaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
									detector.getFocusX(), detector.getFocusY());
							fit();
							invalidate();
							return true;
						}
					});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The frame is a centered square of 80% of the shorter view side. The image starts
			// scaled so that it just covers the frame, and it is centered. For example, a 1000×800
			// view gives a 640 px square, and a 2000×1000 bitmap gets scale max(0.32, 0.64) =
			// 0.64, which is 1280×640.
			float side = Math.min(w, h) * 0.8f;
			frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - bitmap.getWidth() * scale) / 2,
					(h - bitmap.getHeight() * scale) / 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			if (event.getPointerCount() > 1) {
				rebase = true;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !rebase) {
				// The delta is applied in screen coordinates after the existing transform, so the
				// image follows the finger one to one at any zoom.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fit();
				invalidate();
			} else {
				rebase = false;
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		private void fit() {
			float[] values = new float[9];
			matrix.getValues(values);
			float min = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
			// A zoom out below the covering scale is undone by scaling back up around the frame's
			// center.
			if (values[Matrix.MSCALE_X] < min) {
				float s = min / values[Matrix.MSCALE_X];
				matrix.postScale(s, s, frame.centerX(), frame.centerY());
			}
			RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(r);
			// Moves the image so no gap shows inside the frame. An edge that has moved into the
			// frame is pulled back onto the frame's edge, with the left edge checked before the
			// right and the top before the bottom.
			float dx = r.left > frame.left ? frame.left - r.left
					: (r.right < frame.right ? frame.right - r.right : 0);
			float dy = r.top > frame.top ? frame.top - r.top
					: (r.bottom < frame.bottom ? frame.bottom - r.bottom : 0);
			matrix.postTranslate(dx, dy);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawRect(0, 0, getWidth(), frame.top, paint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			canvas.drawRect(frame, paint);
		}

		Bitmap clip() {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			RectF r = new RectF(frame);
			inverse.mapRect(r);
			// The frame is mapped back into bitmap pixels through the inverse matrix. The square
			// is then clamped to the bitmap, so rounding cannot read past its right or bottom
			// edge.
			int left = Math.max(0, Math.round(r.left));
			int top = Math.max(0, Math.round(r.top));
			int size = Math.min(Math.round(r.width()),
					Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
			return Bitmap.createBitmap(bitmap, left, top, size, size);
		}
	}
}
