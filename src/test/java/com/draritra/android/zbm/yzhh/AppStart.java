/*
 * Walks the app from its launcher entry screen by screen, as a user starting it would. It starts
 * with HelloActivity and calls its _next when the screen stays open. It then keeps launching
 * whatever intent the last screen started, until a screen starts nothing. For each screen, show()
 * settles the main looper, draws the window into a numbered PNG under target/screens/, and prints
 * the texts that are shown. Backend is started first. If its port is already in use, the run goes
 * on against whatever already listens there.
 */
package com.draritra.android.zbm.yzhh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.activity.HelloActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches HelloActivity as Android would, with the backend stand-in, follows each screen it
 * leads to, saves each as a PNG under target/screens/ and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	/**
	 * Numbers the screenshots in the order they are taken, for example 1-HelloActivity.png, then
	 * 2-…; it is never reset, so numbers keep rising across screens.
	 */
	int shot;

	@Test
	public void start() throws Exception {
		// A false answer is taken to mean the port is already in use, so the walk continues
		// instead of failing, unlike TestSupport.startBackend.
		if (!Backend.start()) {
			System.out.println("a backend already listens on port " + Backend.PORT);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(HelloActivity.class, intent).setup().get();
		show(activity);
		// A finishing HelloActivity has already started its next screen itself, so _next is only
		// called while it stays open.
		if (!activity.isFinishing()) {
			((HelloActivity) activity)._next();
		}
		// getNextStartedActivity removes the intent it answers, so each loop round takes the
		// newest screen's request and the loop ends with the first screen that starts nothing.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			show(activity);
		}
	}

	void show(Activity activity) throws Exception {
		// A condition that is true at once makes waitUntil idle the main looper a single time,
		// which runs work already posted before drawing.
		TestSupport.waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		// A view not yet laid out has width or height 0, which Bitmap.createBitmap rejects, so
		// each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")\n" + text);
	}

	void collect(View view, StringBuilder text) {
		// isShown also checks ancestors and attachment, so a hidden subtree is skipped whole;
		// TextViews with empty text are left out as well.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
