/*
 * Shared Robolectric fixture. Every test gets a freshly set-up NineKePoker, and helpers read
 * Robolectric's ShadowLog to see what Lua and analytics recorded. Other helpers drive the main
 * looper until a condition holds, answer screens started for a result, and serve HTTP locally.
 * After each test the activity is torn down and any server the test started is stopped.
 */
package com.melvovex.nineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches NineKePoker to resumed before each test, and reads what Lua and the log received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<NineKePoker> controller;
	protected NineKePoker activity;
	protected HttpServer server;

	@Before
	public void launch() {
		// setup() runs create, start, postCreate, resume and visible, so plugins are registered
		// and any pending runOnResumed work has run.
		controller = Robolectric.buildActivity(NineKePoker.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		// Runs after each test, so observers get onDestroy before the next test's activity
		// replaces the static context.
		controller.pause().stop().destroy();
		if (server != null)
			server.stop(0);
	}

	/**
	 * Messages written under the tag, in order.
	 */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * What Lua received: "call <id> <value>" and "release <id>".
	 */
	protected static List<String> lua() {
		return logs("Cocos2dxLuaJavaBridge");
	}

	/**
	 * What Lua function luaFunc received, once it was released.
	 */
	protected static String luaResult(int luaFunc) throws InterruptedException {
		waitFor(() -> lua().contains("release " + luaFunc));
		// Takes the line just before the release and strips its prefix; with "call 3 ok" then
		// "release 3" it returns "ok".
		return lua().get(lua().indexOf("release " + luaFunc) - 1).substring(("call " + luaFunc + " ").length());
	}

	/**
	 * Answers the screen that the app started last for a result, which must have that action.
	 */
	protected static Intent answer(Activity from, String action, int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Fails if the most recent start-for-result intent has a different action.
		assertEquals(action, started.intent.getAction());
		shadowOf(from).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	/**
	 * Runs the main looper, letting its clock and background threads go on, until done holds.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advances the fake clock by 100 ms and runs any main-looper tasks that come due,
			// delayed posts included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean())
				return;
			// Fails the test once 10 seconds of real time pass without done becoming true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real sleep gives background threads time to post their results onto the looper.
			Thread.sleep(20);
		}
	}

	/**
	 * Starts a local HTTP server on 127.0.0.1 and returns its address.
	 */
	protected String serve(String path, HttpHandler handler) throws Exception {
		// Port 0 lets the OS pick a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, handler);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
