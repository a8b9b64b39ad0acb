/*
 * Stand-in for Facebook's SDK: hands the answer of a sign-in or dialog screen to the callback
 * registered for its request code. A screen answers RESULT_OK with its data, RESULT_CANCELED, or
 * an "error" extra.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/**
	 * Turns a screen's answer into its callback's result.
	 */
	abstract class Answer<RESULT> {
		private final FacebookCallback<RESULT> callback;

		public Answer(FacebookCallback<RESULT> callback) {
			this.callback = callback;
		}

		protected abstract RESULT onResultOk(Intent data);

		protected FacebookException newError(String message) {
			return new FacebookException(message);
		}

		void deliver(int resultCode, Intent data) {
			String error = data == null ? null : data.getStringExtra("error");
			if (error != null)
				callback.onError(newError(error));
			else if (resultCode == Activity.RESULT_OK && data != null)
				callback.onSuccess(onResultOk(data));
			else
				callback.onCancel();
		}
	}

	class Impl implements CallbackManager {
		private final Map<Integer, Answer<?>> answers = new HashMap<Integer, Answer<?>>();

		public void register(int requestCode, Answer<?> answer) {
			answers.put(requestCode, answer);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Answer<?> answer = answers.get(requestCode);
			if (answer == null)
				return false;
			answer.deliver(resultCode, data);
			return true;
		}
	}
}
