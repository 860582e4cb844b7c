/*
 * Bitmap helpers for avatars and uploads: cropping to a circle, decoding with downsampling,
 * choosing and applying a JPEG quality, and resolving a gallery Uri to a file path.
 * compressImageAuto and compressImageMini share decodeFile and differ only in the longest side
 * they allow, 1280 or 320 px.
 */
package com.draritra.android.zbm.yzhh.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：圆形头像、按尺寸压缩读取、按质量保存 JPEG、相册 Uri 转路径。
 */
public class ImageTool {

	/** 上传用图片的最长边 */
	private static final int AUTO_MAX_SIDE = 1280;
	/** 缩略图的最长边 */
	private static final int MINI_MAX_SIDE = 320;

	/**
	 * 取中间的正方形裁成圆形；传入 null 返回 null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so everything outside
		// it becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the crop. For example, a 300x200 bitmap gives size 200 and is
		// drawn at x = -50, y = 0.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static Bitmap compressImageAuto(String path) {
		return decodeFile(path, AUTO_MAX_SIDE);
	}

	public static Bitmap compressImageMini(String path) {
		return decodeFile(path, MINI_MAX_SIDE);
	}

	/**
	 * 以 2 的幂缩小读取，直到最长边不超过 maxSide；文件不存在或不是图片时返回 null
	 */
	private static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// With maxSide 1280 and a 4000x3000 image, the longest side tests as 4000, then 2000, then
		// 1000 px, so sampleSize ends at 4. For an unreadable file the bounds stay -1 and the loop
		// does not run.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按原文件大小决定 JPEG 压缩质量，文件越大质量越低
	 */
	public static int getCompressQuality(long length) {
		// The thresholds are exclusive: a 3 MB file gets 50, a 500 KB file gets 80, and a file of
		// exactly 1048576 bytes still gets 80.
		if (length > 2 * 1024 * 1024) {
			return 50;
		} else if (length > 1024 * 1024) {
			return 60;
		} else if (length > 200 * 1024) {
			return 80;
		}
		return 100;
	}

	/**
	 * 以 JPEG 保存到 file
	 */
	public static void saveImageToGallery(File file, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相册返回的 Uri 转为图片文件路径
	 */
	public static String uriToImagPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are resolved through the MediaStore DATA column. The result is null when
		// the query returns no cursor or no row.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
