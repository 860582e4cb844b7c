/*
 * Checks the launch path for a user who is already signed in. The launcher intent is launched
 * twice, and the screen the second HelloActivity starts is followed. That screen must be
 * MainActivity, with HomeFragment in its container, the left menu fragment's view built with its
 * name field, and the drawer laid out. signIn writes the token before any screen runs, so
 * HelloActivity reads it on launch.
 */
package com.draritra.android.zbm.yzhh;

import android.content.Intent;

import com.draritra.android.zbm.yzhh.activity.HelloActivity;
import com.draritra.android.zbm.yzhh.fragment.HomeFragment;
import com.draritra.android.zbm.yzhh.fragment.HomeScrollFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start with a stored token: HelloActivity leads to the main screen, its home page and left menu laid out (without one, see AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A launcher intent like the one Android sends, reused for both launches.
	 */
	final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void withTokenTheMainScreenShowsHomeAndLeftMenu() throws Exception {
		TestSupport.signIn("13900000301", "pass301");
		launch(HelloActivity.class, launcher); // the first run of this version stores it
		// follow builds the activity named in the intent HelloActivity started, so the cast fails
		// if that screen is not MainActivity.
		MainActivity main = (MainActivity) follow(launch(HelloActivity.class, launcher));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		HomeScrollFragment menu = (HomeScrollFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu);
		assertNotNull(menu.getView().findViewById(R.id.tv_home_name));
		// isLaidOut is only true after a layout pass, which setup() in launch gives the visible
		// activity.
		assertTrue(main.findViewById(R.id.id_drawerLayout).isLaidOut());
	}
}
