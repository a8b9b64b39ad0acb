/*
 * Stand-in for Facebook's SDK: what a sign-in or a dialog answers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
