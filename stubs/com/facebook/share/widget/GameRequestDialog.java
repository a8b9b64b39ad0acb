/*
 * Stand-in for Facebook's SDK: show starts the game request screen, ACTION_GAME_REQUEST with the
 * title, message, data and recipients ("to"), for a result. It answers RESULT_OK with request_id
 * and the recipients ("to"), RESULT_CANCELED, or an "error" extra.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

	public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
	private static final int REQUEST_CODE = 0xface + 2;

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Answer<Result>(callback) {
			@Override
			protected Result onResultOk(Intent data) {
				return new Result(data.getStringExtra("request_id"), data.getStringArrayListExtra("to"));
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtra("title", content.getTitle());
		intent.putExtra("message", content.getMessage());
		intent.putExtra("data", content.getData());
		// Recipients must be set, as a null list makes new ArrayList throw, while the SDK's dialog
		// lets the user pick friends when none are given.
		intent.putStringArrayListExtra("to", new ArrayList<String>(content.getRecipients()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}
}
