/*
 * Calls FirebaseBridge's static entries and compares what was logged under the FirebaseAnalytics
 * tag. It covers the user property, the current screen, the mapping from the game's event names to
 * Firebase event names and parameters, and the handling of bad JSON and unmapped names.
 */
package com.talmeren.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovex.nineke.AppTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FirebaseBridgeTest extends AppTestBase {

	/**
	 * Messages logged under the FirebaseAnalytics tag during this test.
	 */
	private static List<String> analytics() {
		return logs("FirebaseAnalytics");
	}

	@Test
	public void setUserIdSetsTheUserProperty() {
		FirebaseBridge.setUserId("u42");
		assertEquals(Arrays.asList("setUserProperty sys_u_id=u42"), analytics());
	}

	@Test
	public void setCurrentScreenLogsTheScreen() throws Exception {
		FirebaseBridge.setCurrentScreen("Lobby");
		// The screen is expected to be logged later rather than during the call, so the test waits
		// for the first entry.
		waitFor(() -> !analytics().isEmpty());
		assertEquals(Arrays.asList("setCurrentScreen Lobby Lobby"), analytics());
	}

	@Test
	public void eachMappedEventLogsItsFirebaseEventWithItsParameters() {
		// Each row holds the game event name, the parameters JSON, the expected start of the log
		// line, and then fragments that must appear anywhere in it; fragments are used for
		// multi-parameter rows because Bundle order is not fixed, and a JSON value of 35 must show
		// as 35.0.
		String[][] cases = {
				{"AppOpen", "", "app_open Bundle[{}]"},
				{"TutorialBegin", "", "tutorial_begin Bundle[{}]"},
				{"Login", "", "login Bundle[{}]"},
				{"RegistrationComplete", "{\"method\":\"facebook\"}", "sign_up Bundle[{sign_up_method=facebook}]"},
				{"View", "{\"id\":\"7\",\"name\":\"chips\",\"category\":\"shop\"}", "view_item", "item_id=7", "item_name=chips", "item_category=shop"},
				{"CheckoutStart", "{\"value\":4.99,\"currency\":\"THB\"}", "begin_checkout", "value=4.99", "currency=THB"},
				{"Purchase", "{\"value\":35,\"currency\":\"THB\"}", "ecommerce_purchase", "value=35.0", "currency=THB"},
				{"LevelComplete", "{\"level\":12}", "level_up Bundle[{level=12}]"},
				{"TutorialComplete", "", "tutorial_complete Bundle[{}]"},
		};
		for (int i = 0; i < cases.length; i++) {
			FirebaseBridge.eventStandard(cases[i][0], cases[i][1]);
			// Reads entry i, so each eventStandard call here must log exactly one line, in call
			// order.
			String logged = analytics().get(i);
			assertTrue(logged, logged.startsWith("logEvent " + cases[i][2]));
			for (int j = 3; j < cases[i].length; j++)
				assertTrue(logged, logged.contains(cases[i][j]));
		}
		assertEquals(cases.length, analytics().size());
	}

	@Test
	public void badParametersStillLogAndUnmappedNamesLogNothing() {
		FirebaseBridge.eventStandard("RegistrationComplete", "not json");
		FirebaseBridge.eventStandard("View", "{\"id\":\"7\"}");
		FirebaseBridge.eventStandard("Search", "{}");
		FirebaseBridge.eventStandard("Unknown", "{}");
		// Bad JSON still logs sign_up with no parameters, a missing key is simply left out of the
		// Bundle, and Search and Unknown produce no line.
		assertEquals(Arrays.asList("logEvent sign_up Bundle[{}]", "logEvent view_item Bundle[{item_id=7}]"), analytics());
	}
}
