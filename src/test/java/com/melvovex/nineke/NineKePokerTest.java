/*
 * Checks what launching NineKePoker sets up, and what several system-facing function classes do,
 * through Robolectric's recorded intents, clipboard and toasts.
 */
package com.melvovex.nineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talmeren.lib.core.PluginManager;
import com.talmeren.lib.core.functions.OpenFacebookPageFunction;
import com.talmeren.lib.core.functions.SystemServiceFunction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NineKePokerTest extends AppTestBase {

	/**
	 * Filters the application's recorded broadcasts down to launcher shortcut requests, ignoring
	 * all others.
	 */
	private List<Intent> shortcutBroadcasts() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
				list.add(intent);
		}
		return list;
	}

	@Test
	public void startsWithPluginsAndAsksForTheShortcutOnce() {
		PluginManager pm = activity.getPluginManager();
		// Each id must map to a plugin whose getId returns that same id, which shows that
		// addPlugin passed it to setId.
		for (String id : new String[] {"FIREBASE", "IN_APP_BILLING", "FACEBOOK", "XINGE_PUSH", "TAKE_PHOTO"})
			assertEquals(id, pm.getPlugin(id).getId());
		// getContext is static, so it is reachable through the subclass, and it must be the
		// activity just launched.
		assertSame(activity, NineKePoker.getContext());

		List<Intent> shortcuts = shortcutBroadcasts();
		assertEquals(1, shortcuts.size());
		assertEquals("NineKe Poker", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's launch intent must target the activity class itself, since
		// addShortcutIfNeeded builds it from getClass().
		assertEquals(NineKePoker.class.getName(), launch.getComponent().getClassName());

		// A second activity in the same app reads the same SharedPreferences flag, so no second
		// broadcast is sent.
		Robolectric.buildActivity(NineKePoker.class).setup();
		assertEquals(1, shortcutBroadcasts().size());
	}

	@Test
	public void callPhoneOpensTheDialer() {
		SystemServiceFunction.callPhone("021234567");
		// callPhone is expected to open the dialer, not place a call, with a tel: URI built from
		// the number.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:021234567", intent.getDataString());
	}

	@Test
	public void copyToClipboardCopiesTheTextAndShowsTheToast() {
		SystemServiceFunction.copyToClipboard("ROOM 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ROOM 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Compares the exact toast text the app shows after copying.
		assertEquals("เก้าเกออนไลน์", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFacebookPageOpensTheAppOnlyWhenItIsInstalled() {
		OpenFacebookPageFunction.apply("fb://page/1", "https://example.org/page");
		// With no package of that name installed, the web address is the one opened.
		assertEquals("https://example.org/page", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Registering a package under that name with the shadow package manager makes the function
		// pick the app address instead.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		OpenFacebookPageFunction.apply("fb://page/1", "https://example.org/page");
		assertEquals("fb://page/1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}
}
