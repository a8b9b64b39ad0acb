/*
 * A driver rather than an assertion test. After launching the activity and listing its plugins, it
 * replays a script of static bridge calls. Each line gets about two seconds of fake looper time
 * and half a second of real time. It then prints everything new that Lua, activities, services and
 * broadcasts received since the previous print.
 */
package com.melvovex.nineke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talmeren.lib.core.IPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches NineKePoker, then calls the static entries that the game's Lua calls, one
 * a line of the file that -Dlua names (class, method, arguments; tab-separated), and prints
 * what Lua received and what the app started. Run with
 * mvn -q test -Dtest=NineKePokerExample -Dlua=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class NineKePokerExample {

	/**
	 * Counts of Lua log lines and broadcasts already printed, needed because those lists keep
	 * every entry, while the activity and service queues are drained as they are read.
	 */
	private int luaSeen;
	private int broadcastsSeen;

	@Test
	public void run() throws Exception {
		NineKePoker activity = Robolectric.buildActivity(NineKePoker.class).setup().get();
		// IPlugin.class matches every plugin, so this lists them all in registration order.
		for (IPlugin plugin : activity.getPluginManager().findPluginByClass(IPlugin.class))
			System.out.println("plugin " + plugin.getId() + " " + plugin.getClass().getName());
		ShadowApplication app = shadowOf(activity.getApplication());
		// Prints what the launch itself produced, such as the shortcut broadcast.
		printStarted(app);

		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("lua")));
		for (String line; (line = reader.readLine()) != null; ) {
			// A leading space before # does not make a comment, since only the start of the raw
			// line is checked.
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			// For example, "com.talmeren.lib.facebook.FacebookBridge<TAB>login<TAB>7" gives the
			// class, the method "login" and one argument "7".
			String[] parts = line.split("\t");
			System.out.println("> " + line.replace('\t', ' '));
			// A wrong class name throws ClassNotFoundException and stops the whole run.
			call(Class.forName(parts[0]), parts[1], parts);
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(25);
			}
			printStarted(app);
		}
		reader.close();
	}

	/**
	 * Calls the static method with that name and number of arguments as Lua's bridge does.
	 */
	private static void call(Class<?> clazz, String name, String[] parts) throws Exception {
		// The first two fields are the class and the method, and the rest are arguments; three
		// fields give a count of 1.
		int count = parts.length - 2;
		for (Method method : clazz.getMethods()) {
			// Overloads are told apart only by argument count; the first public static match that
			// getMethods returns is used.
			if (!method.getName().equals(name) || method.getParameterCount() != count || !Modifier.isStatic(method.getModifiers()))
				continue;
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[count];
			for (int i = 0; i < count; i++) {
				String value = parts[i + 2];
				// Converts by parameter type: for login(int), the text "7" becomes Integer 7; any
				// other type receives the raw string.
				if (types[i] == int.class)
					args[i] = Integer.parseInt(value);
				else if (types[i] == long.class)
					args[i] = Long.parseLong(value);
				else if (types[i] == double.class)
					args[i] = Double.parseDouble(value);
				else if (types[i] == boolean.class)
					args[i] = Boolean.parseBoolean(value);
				else
					args[i] = value;
			}
			// No receiver is needed for a static method; exceptions thrown by the method arrive
			// wrapped in InvocationTargetException.
			method.invoke(null, args);
			return;
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name + " with " + count + " arguments");
	}

	private void printStarted(ShadowApplication app) {
		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		for (; luaSeen < lua.size(); luaSeen++)
			System.out.println("lua: " + lua.get(luaSeen).msg);
		// getNextStartedActivity removes each intent as it reads it, so each one is printed once.
		for (Intent intent; (intent = app.getNextStartedActivity()) != null; )
			System.out.println("activity: " + intent.toUri(0));
		for (Intent intent; (intent = app.getNextStartedService()) != null; )
			System.out.println("service: " + intent.toUri(0));
		// getBroadcastIntents keeps the full list, so broadcastsSeen marks where the new ones
		// start.
		List<Intent> broadcasts = app.getBroadcastIntents();
		for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++)
			System.out.println("broadcast: " + broadcasts.get(broadcastsSeen).toUri(0));
	}
}
