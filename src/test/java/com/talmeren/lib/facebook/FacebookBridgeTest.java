package com.talmeren.lib.facebook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.melvovex.nineke.AppTestBase;
import com.melvovex.nineke.NineKePoker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookBridgeTest extends AppTestBase {

	/**
	 * A feed post with a name and a link; the link is what the share dialog and the Graph post
	 * tests check.
	 */
	private static final String FEED = "{\"name\":\"Nine Ke\",\"link\":\"https://example.org/game\"}";

	/** What Graph received ("METHOD /path?query"), and its answers by path; other paths get 404. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * The local server's base address; profile picture URLs are built on it too.
	 */
	private String graph;

	@Before
	public void startGraph() throws Exception {
		// The current token is a static field, so without logging out, a token left by an earlier
		// test would skip the sign-in screens.
		LoginManager.getInstance().logOut();
		// Records "METHOD /path?query". It answers with the body set for the path and 200, or with
		// {} and 404 when none is set.
		graph = serve("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			String answer = answers.get(exchange.getRequestURI().getPath());
			byte[] bytes = (answer == null ? "{}" : answer).getBytes(UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		// Routes every GraphRequest to the local server.
		System.setProperty(GraphRequest.GRAPH_URL_PROPERTY, graph);
	}

	/**
	 * The sign-in screen's answer: token "tok" for user 100, plus the profile's name and link.
	 */
	private static Intent signIn() {
		return new Intent().putExtra("access_token", "tok").putExtra("user_id", "100")
				.putExtra("name", "Somchai").putExtra("link", "https://example.org/u/100");
	}

	/**
	 * Answers the pending sign-in with OK. The tests read the "permissions" extra from the
	 * returned intent.
	 */
	private Intent signInAnswer() {
		return answer(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, signIn());
	}

	@Test
	public void loginGivesTheProfileAndLogoutEndsIt() throws Exception {
		FacebookBridge.login(11);
		// A plain login asks for public_profile and email.
		assertEquals(Arrays.asList("public_profile", "email"), signInAnswer().getStringArrayListExtra("permissions"));
		JSONObject json = new JSONObject(luaResult(11));
		assertEquals("tok", json.getString("access_token"));
		assertEquals("100", json.getString("id"));
		assertEquals("Somchai", json.getString("name"));
		// The picture is the local address plus /100/picture at 200x200, as
		// Profile.getProfilePictureUri builds it.
		assertEquals(graph + "/100/picture?width=200&height=200", json.getString("picture"));
		assertEquals("https://example.org/u/100", json.getString("url"));

		FacebookBridge.logout();
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void aPendingLoginCompletesInTheRecreatedActivity() throws Exception {
		FacebookBridge.login(31);
		// get takes the sign-in intent off the queue, so it can be delivered by hand to the
		// recreated activity.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The activity is recreated while sign-in is pending, so the result must reach Lua through
		// the new instance.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_OK, signIn());
		assertEquals("100", new JSONObject(luaResult(31)).getString("id"));

		// Logging out again makes shareFeed need its own sign-in, which is also interrupted by a
		// recreate.
		FacebookBridge.logout();
		answers.put("/me/feed", "{\"id\":\"100_9\"}");
		FacebookBridge.shareFeed(FEED, 32);
		screen = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		controller.recreate();
		shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_OK, signIn());
		assertEquals("100_9", luaResult(32));
	}

	@Test
	public void shareFeedThroughTheDialogWhenTheAppIsInstalled() throws Exception {
		// With the Facebook app's package installed, a freshly built activity shares through the
		// share dialog and not by posting to Graph.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		NineKePoker withApp = Robolectric.buildActivity(NineKePoker.class).setup().get();

		FacebookBridge.shareFeed(FEED, 41);
		// The dialog's post_id goes to Lua as is.
		Intent screen = answer(withApp, ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("post_id", "post_1"));
		assertEquals("https://example.org/game", screen.getStringExtra("link"));
		assertEquals("post_1", luaResult(41));

		FacebookBridge.shareFeed(FEED, 42);
		answer(withApp, ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
		assertEquals("canceled", luaResult(42));

		FacebookBridge.shareFeed(FEED, 43);
		// An "error" extra wins over RESULT_OK (see CallbackManager.Answer.deliver), so Lua gets
		// "failed".
		answer(withApp, ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
		assertEquals("failed", luaResult(43));
	}

	@Test
	public void shareFeedPostsToTheFeedAfterAPublishLogin() throws Exception {
		answers.put("/me/feed", "{\"id\":\"100_9\"}");
		// No app is installed here, so sharing signs in with publish rights and then posts to
		// /me/feed.
		FacebookBridge.shareFeed(FEED, 51);
		assertEquals(Arrays.asList("publish_actions"), signInAnswer().getStringArrayListExtra("permissions"));
		assertEquals("100_9", luaResult(51));
		String post = requests.get(0);
		assertTrue(post, post.startsWith("POST /me/feed?access_token=tok&") && post.contains("&link=https%3A%2F%2Fexample.org%2Fgame"));
	}

	@Test
	public void invitableFriendsGivesIdNameAndPicture() throws Exception {
		// The friend's picture URL is nested two levels deep under picture.data.url.
		answers.put("/me/invitable_friends", "{\"data\":[{\"id\":\"f1\",\"name\":\"Anong\",\"picture\":{\"data\":{\"url\":\"u1\"}}}]}");
		FacebookBridge.getInvitableFriends(25, 61);
		signInAnswer();
		// Each friend is flattened to id, name and url.
		assertEquals("[{\"id\":\"f1\",\"name\":\"Anong\",\"url\":\"u1\"}]", luaResult(61));
		assertEquals("GET /me/invitable_friends?access_token=tok&limit=25", requests.get(0));
	}

	@Test
	public void sendInvitesGivesTheRequestAndItsRecipients() throws Exception {
		// The recipients string has a space after the comma.
		FacebookBridge.sendInvites("{\"gift\":1}", "f1, f2", "Chips", "Play with me", 71);
		ArrayList<String> to = new ArrayList<String>(Arrays.asList("f1", "f2"));
		Intent screen = answer(activity, GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra("request_id", "r1").putStringArrayListExtra("to", to));
		// "f1, f2" was split and trimmed into the list [f1, f2].
		assertEquals(to, screen.getStringArrayListExtra("to"));
		// The recipients come back to Lua joined by a comma with no space.
		assertEquals("{\"requestId\":\"r1\",\"toIds\":\"f1,f2\"}", luaResult(71));
	}

	@Test
	public void getRequestIdGivesTheFirstRequestOrNone() throws Exception {
		// Two requests exist; only the first is reported, with its "data" as requestData.
		answers.put("/me/apprequests", "{\"data\":[{\"id\":\"r5\",\"data\":\"gift\"},{\"id\":\"r6\"}]}");
		FacebookBridge.getRequestId(81);
		signInAnswer();
		assertEquals("{\"requestId\":\"r5\",\"requestData\":\"gift\"}", luaResult(81));

		// An empty list gives Lua "{}". The token from the first call is still current, so no
		// sign-in follows.
		answers.put("/me/apprequests", "{\"data\":[]}");
		FacebookBridge.getRequestId(82);
		assertEquals("{}", luaResult(82));

		FacebookBridge.deleteRequestId("r5");
		// Lua gets nothing back from a delete, so the test waits until the third request, after
		// the two GETs, reaches the server.
		waitFor(() -> requests.size() == 3);
		// The id becomes the path /r5; GraphRequest adds the leading slash.
		assertEquals("DELETE /r5?access_token=tok", requests.get(2));
	}

	@Test
	public void cancelsAndErrorsGiveCanceledOrFailed() throws Exception {
		FacebookBridge.login(21);
		answer(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		assertEquals("canceled", luaResult(21));

		FacebookBridge.login(22);
		answer(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals("failed", luaResult(22));

		FacebookBridge.login(27);
		// A different error text still gives "failed".
		answer(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "net::ERR_INTERNET_DISCONNECTED"));
		assertEquals("failed", luaResult(27));

		FacebookBridge.shareFeed(FEED, 28);
		// Cancelling the publish sign-in gives "canceled".
		answer(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		assertEquals("canceled", luaResult(28));

		FacebookBridge.sendInvites("{}", "f1", "Chips", "Play", 23);
		answer(activity, GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
		assertEquals("failed", luaResult(23));

		FacebookBridge.shareFeed(FEED, 24);
		// No /me/feed answer is set, so the post gets 404 and Lua gets "failed".
		signInAnswer();
		assertEquals("failed", luaResult(24));

		FacebookBridge.getRequestId(26);
		// The token from the sign-in above is reused; /me/apprequests is unanswered, so the 404
		// gives "failed".
		assertEquals("failed", luaResult(26));

		// The entry has no picture, so flattening it fails.
		answers.put("/me/invitable_friends", "{\"data\":[{\"id\":\"f1\",\"name\":\"Anong\"}]}");
		FacebookBridge.getInvitableFriends(5, 25);
		assertEquals("failed", luaResult(25));
	}

	@Test
	public void eachLogEntryWritesItsEvent() {
		FacebookBridge.logCompletedRegistrationEvent("email");
		FacebookBridge.logCompletedTutorialEvent("intro", true);
		// 35 is the value to sum; the double overload prints it as 35.0.
		FacebookBridge.logInitiatedCheckoutEvent("chips", "coin", 2, false, "THB", 35);
		// The JSON extra turns into a Bundle, which prints as {item=chips}.
		FacebookBridge.logPurchase(35, "THB", "{\"item\":\"chips\"}");
		FacebookBridge.logAchievedLevelEvent("7");
		FacebookBridge.logPurchaseCancelEvent(35, "THB", "back");
		FacebookBridge.logPurchaseLevel(3);
		FacebookBridge.logTestEvent(1);
		List<String> events = logs("AppEventsLogger");
		// The activateApp line comes first, then one line per call in call order.
		String[] expected = {"activateApp", "fb_mobile_complete_registration", "fb_mobile_tutorial_completion", "fb_mobile_initiated_checkout 35.0",
				"logPurchase 35.0 THB Bundle[{item=chips}]", "fb_mobile_level_achieved", "PurchaseCancel", "EVE_PURCHASE_LEVEL", "EVE_TEST"};
		assertEquals(expected.length, events.size());
		for (int i = 0; i < expected.length; i++)
			assertTrue(events.get(i), events.get(i).contains(expected[i]));
		// The tutorial's success flag true is written as fb_success=1.
		assertTrue(events.get(2), events.get(2).contains("fb_success=1"));
	}
}
