/*
 * Stand-in for Facebook's SDK: logging in starts the sign-in screen, ACTION_LOGIN with the
 * permissions asked, for a result. It answers RESULT_OK with access_token, user_id, name and link,
 * which become the current AccessToken (with the permissions asked) and Profile; RESULT_CANCELED;
 * or an "error" extra, a connection error when it starts with "net::".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	private static final int REQUEST_CODE = 0xface;

	private static LoginManager sInstance;

	private Collection<String> permissions = new ArrayList<String>();

	public static synchronized LoginManager getInstance() {
		if (sInstance == null)
			sInstance = new LoginManager();
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Answer<LoginResult>(callback) {
			@Override
			protected LoginResult onResultOk(Intent data) {
				// The token holds every permission asked, where the SDK's holds only those the
				// user granted.
				AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), permissions);
				AccessToken.setCurrentAccessToken(accessToken);
				Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("name"),
						Uri.parse(data.getStringExtra("link"))));
				return new LoginResult(accessToken);
			}

			@Override
			protected FacebookException newError(String message) {
				// The web view's connection errors ("net::...") are not refusals of the sign-in.
				return message.startsWith("net::") ? new FacebookException(message) : new FacebookAuthorizationException(message);
			}
		});
	}

	/**
	 * No permission is checked here, unlike the SDK, which throws FacebookException when a publish
	 * permission is passed for read.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		this.permissions = permissions;
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
