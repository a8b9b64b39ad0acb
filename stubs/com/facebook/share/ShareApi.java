/*
 * Stand-in for Facebook's SDK: shares a link without a dialog, as a POST to me/feed through
 * GraphRequest, and reports the id that comes back.
 */
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the link to me/feed as soon as it is called; unlike Facebook's SDK, this stub checks
 * neither the content nor the token's publish permission first.
 */
public final class ShareApi {

	public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
		Bundle params = new Bundle();
		params.putString("link", String.valueOf(content.getContentUrl()));
		params.putString("name", content.getContentTitle());
		params.putString("description", content.getContentDescription());
		params.putString("picture", String.valueOf(content.getImageUrl()));
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					callback.onError(new FacebookException(response.getError().toString()));
					return;
				}
				try {
					callback.onSuccess(new Sharer.Result(new JSONObject(response.getRawResponse()).getString("id")));
				} catch (JSONException e) {
					callback.onError(new FacebookException(e.toString()));
				}
			}
		}).executeAsync();
	}
}
