package com.draritra.android.zbm.yzhh;

import android.app.Activity;
import android.content.Intent;

import com.draritra.android.zbm.yzhh.activity.HelloActivity;
import com.draritra.android.zbm.yzhh.activity.LoginActivity;
import com.draritra.android.zbm.yzhh.fragment.HomeFragment;
import com.draritra.android.zbm.yzhh.fragment.HomeScrollFragment;
import com.draritra.android.zbm.yzhh.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: HelloActivity leads to the login screen without a token, and to the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void withoutTokenTheFirstRunScreenLeadsToLogin() throws Exception {
		Activity hello = launch(HelloActivity.class, launcher);
		hello.findViewById(R.id.btn_hello_next).performClick();
		Activity login = follow(hello);
		assertTrue(login instanceof LoginActivity);
		assertTrue(((LoginActivity) login).getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
	}

	@Test
	public void withTokenTheMainScreenShowsHomeAndLeftMenu() throws Exception {
		TestSupport.signIn("13900000301", "pass301");
		launch(HelloActivity.class, launcher); // the first run of this version stores it
		MainActivity main = (MainActivity) follow(launch(HelloActivity.class, launcher));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		HomeScrollFragment menu = (HomeScrollFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu);
		assertNotNull(menu.getView().findViewById(R.id.tv_home_name));
		assertTrue(main.findViewById(R.id.id_drawerLayout).isLaidOut());
	}
}
