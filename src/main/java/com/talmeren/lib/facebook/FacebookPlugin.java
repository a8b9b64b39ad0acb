/*
 * Connects the Facebook SDK's login, link sharing, game requests, invitable-friends lookup and app
 * event logging to Lua through FacebookBridge. initialize registers the plugin with the activity
 * wrapper; its onCreate hook must run before any other call, since it creates the CallbackManager,
 * dialogs, logger and ProfileTracker. Entry points that need a login record a PendingAction and
 * start a login when the user is not signed in. The login callbacks or the ProfileTracker then
 * call handlePendingAction, which clears the action and runs the matching do* method. Each do*
 * method sends Lua either a JSON result or the word "canceled" or "failed". pendingAction and
 * feedData go into the saved instance state so they survive activity recreation.
 */
package com.talmeren.lib.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin extends LifecycleObserverAdapter implements IPlugin {

    private static final String TAG = FacebookPlugin.class.getSimpleName();

    /**
     * The single operation waiting on a login; a new request replaces any earlier one that has not
     * finished.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        GET_REQUEST_ID,
        INVITABLE_FRIENDS,
        SHARE_FEED
    }

    private String pluginId;
    /**
     * Keys under which onSaveInstanceState stores the pending action's name and the raw feed JSON.
     */
    private final String PENDING_ACTION_BUNDLE_KEY =  "com.talmeren.libfacebook:PendingAction";
    private final String FEED_DATA_BUNDLE_KEY = "com.talmeren.libfacebook:FeedData";
    /**
     * Read and written by the entry points and the SDK callbacks; handlePendingAction resets it to
     * NONE before it dispatches, so each action runs once.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Set once in onCreate; when false, shareFeed falls back to ShareApi or to a publish login.
     */
    private boolean canPresentShareDialog;
    private ShareDialog shareDialog;
    private ProfileTracker profileTracker;
    /**
     * Raw JSON from shareFeed, kept so doShareFeed can rebuild the link content after a publish
     * login.
     */
    private String feedData;
    /**
     * Passed as the "limit" parameter of the invitable_friends request.
     */
    private int inviteLimit;

    /**
     * One manager is shared by the login, share and game request callbacks; onActivityResult must
     * feed it for any of them to fire.
     */
    CallbackManager callbackManager;
    GameRequestDialog requestDialog;

    private AppEventsLogger logger = null;

    /**
     * Used by both the share dialog and the direct ShareApi path, so Lua gets the same three
     * outcomes from either.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("shareCallback", "Canceled");
            FacebookBridge.callLuaShareFeedResult("canceled", true);
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("shareCallback", String.format("Error: %s", error.toString()));
            FacebookBridge.callLuaShareFeedResult("failed", true);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("shareCallback", "Success! id = " + result.getPostId());
            // On success Lua gets the post id in place of a status word.
            FacebookBridge.callLuaShareFeedResult(result.getPostId(), true);
        }

    };

    public void initialize() {
        // Registers this plugin for the activity lifecycle hooks below, including onCreate, which
        // sets up every SDK object.
        Cocos2dxActivityWrapper.getContext().addObserver(this);
    }

    public void setId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getId() {
        return pluginId;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The SDK must be initialized before the logger, LoginManager and dialogs below are used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplication());
        logger = AppEventsLogger.newLogger(activity);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LoginCallback", "onSuccess");

                Profile profile = Profile.getCurrentProfile();
                // A LOGIN with no profile loaded yet is left pending for the ProfileTracker, which
                // reports it once the profile arrives. Other actions run at once because they rely
                // on the access token.
                if (profile != null || pendingAction != PendingAction.LOGIN) {
                    handlePendingAction("success");
                }
            }

            @Override
            public void onCancel() {
                Log.d("LoginCallback", "onCancel");
                // With nothing pending there is no Lua request to answer, so the cancel is only
                // logged.
                if (pendingAction != PendingAction.NONE) {
                    handlePendingAction("canceled");
                    pendingAction = PendingAction.NONE;
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("LoginCallback", "onError");

                // Any error, a refused sign-in or a lost connection, ends the waiting action.
                if (pendingAction != PendingAction.NONE) {
                    handlePendingAction("failed");
                    pendingAction = PendingAction.NONE;
                }
            }
        });

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);

        requestDialog = new GameRequestDialog(activity);
        // Game request results go to Lua as JSON with the request id and a comma-joined recipient
        // list.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result gameRequestResult) {
                JSONObject json = new JSONObject();
                try {
                    json.put("requestId", gameRequestResult.getRequestId());

                    // Example: recipients ["11","22"] become "11,22".
                    String ids = TextUtils.join(",", gameRequestResult.getRequestRecipients());
                    json.put("toIds", ids);
                } catch (Exception ex) {
                    // A JSON error is only logged, and whatever was put before it is still sent.
                    Log.e(TAG, ex.getMessage(), ex);
                }

                FacebookBridge.callLuaInviteResult(json.toString(), true);
            }

            @Override
            public void onCancel() {
                FacebookBridge.callLuaInviteResult("canceled", true);
            }

            @Override
            public void onError(FacebookException error) {
                FacebookBridge.callLuaInviteResult("failed", true);
            }
        });

        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // Restores the action and its feed stored by onSaveInstanceState, so a login that
            // finishes after the activity is recreated still resumes it.
            pendingAction = PendingAction.valueOf(name);
            feedData = savedInstanceState.getString(FEED_DATA_BUNDLE_KEY);
        }

        // Completes a LOGIN that the login callback left waiting because the profile had not
        // loaded yet.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (pendingAction == PendingAction.LOGIN) {
                    handlePendingAction("success");
                }
            }
        };
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the SDK, which routes it to the login, share or game
        // request callback by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public AppEventsLogger getAppLogger() {
        return logger;
    }

    public void login() {
        // Set before the login starts so the login callbacks know to answer with doLogin.
        pendingAction = PendingAction.LOGIN;
        facebookLogin();
    }

    private void facebookLogin() {
        // Read-only login for profile and email; the result arrives through the LoginManager
        // callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(Cocos2dxActivityWrapper.getContext(),
                Arrays.asList("public_profile", "email"));
    }

    /**
     * feedData is JSON with "name", "message", "link" and "picture" keys. Invalid JSON returns
     * without any callback to Lua.
     */
    public void shareFeed(String feedData) {
        Profile profile = Profile.getCurrentProfile();

        // Stored before parsing so a publish login started below can rebuild the same content
        // later.
        this.feedData = feedData;

        JSONObject json = null;
        try {
            json = new JSONObject(this.feedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        // optString yields "" for a missing key, so an absent link or picture is parsed from an
        // empty string.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(json.optString("name"))
                .setContentDescription(json.optString("message"))
                .setContentUrl(Uri.parse(json.optString("link")))
                .setImageUrl(Uri.parse(json.optString("picture")))
                .build();

        // Tries the share dialog first, then a direct share when publish permission is already
        // granted, and otherwise asks for publish_actions.
        if (canPresentShareDialog) {
            shareDialog.show(content);
        } else if (profile != null && hasPublishPermission()) {
            // The user is logged in and has the permissions we need.
            ShareApi.share(content, shareCallback);
        } else {
            // After the publish login succeeds, handlePendingAction runs doShareFeed with the
            // saved feedData.
            pendingAction = PendingAction.SHARE_FEED;
            LoginManager.getInstance().logInWithPublishPermissions(
                    Cocos2dxActivityWrapper.getContext(),
                    Arrays.asList("publish_actions"));
        }
    }

    public void getInvitableFriends(int limit) {
        pendingAction = PendingAction.INVITABLE_FRIENDS;
        // Stored for doGetInvitableFriends, which may run only after a login finishes.
        inviteLimit = limit;

        // If already signed in, the action runs now without a login round trip.
        if (this.isLogin()) {
            handlePendingAction("success");
        } else {
            facebookLogin();
        }
    }

    public void getRequestId() {
        // doGetRequestId reads the current token when it runs, so a login is done first if needed.
        pendingAction = PendingAction.GET_REQUEST_ID;

        if (this.isLogin()) {
            handlePendingAction("success");
        } else {
            facebookLogin();
        }
    }

    public void deleteRequestId(String requestId) {
        // Without a login nothing is sent. The outcome is only logged and never reported to Lua.
        if (this.isLogin()) {
            GraphRequest request = GraphRequest.newDeleteObjectRequest(
                    AccessToken.getCurrentAccessToken(),
                    requestId,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError err = response.getError();
                            if (err != null) {
                                Log.e(TAG, "delete RequestId error" + err.toString());
                            } else {
                                String rawStr = response.getRawResponse();
                                Log.d(TAG, "delete RequestId ret : " + rawStr);
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    public void sendInvites(String requestJson, String toIds, String title, String message) {
        // toIds is split on commas with surrounding spaces dropped: "1, 2 ,3" gives ["1","2","3"].
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setRecipients(Arrays.asList(toIds.split("\\s*,\\s*")))
                .setData(requestJson)
                .setTitle(title)
                .build();

        requestDialog.show(content);
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a token exists and its granted permissions include publish_actions.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public void logout() {
        // Sends nothing to Lua and leaves any pending action in place.
        LoginManager.getInstance().logOut();
    }

    private void handlePendingAction(String result) {
        // The action is copied and cleared before dispatch, so a callback that fires again finds
        // NONE. With NONE no case matches and nothing is reported.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case LOGIN:
                doLogin(result);
                break;
            case SHARE_FEED:
                doShareFeed(result);
                break;
            case INVITABLE_FRIENDS:
                doGetInvitableFriends(result);
                break;
            case GET_REQUEST_ID:
                doGetRequestId(result);
                break;
        }
    }

    private void doLogin(String result) {
        // A "success" without both a profile and a token is reported to Lua as "failed".
        if(result.equals("success")) {
            if (this.isLogin()) {
                Profile profile = Profile.getCurrentProfile();

                JSONObject retJson = new JSONObject();
                try {
                    retJson.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                    retJson.put("id", profile.getId());
                    retJson.put("name", profile.getName());
                    // Asks the SDK for a 200×200 picture URI.
                    retJson.put("picture", profile.getProfilePictureUri(200, 200).toString());
                    retJson.put("url", profile.getLinkUri().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "login success, id: " + retJson.optString("id"));
                FacebookBridge.callLuaLogin(retJson.toString(), true);
            } else {
                FacebookBridge.callLuaLogin("failed", true);
            }
        } else {
            // Passes "canceled" or "failed" through unchanged.
            FacebookBridge.callLuaLogin(result, true);
        }
    }

    /**
     * Rebuilds the share from feedData, which may have been restored from the saved instance
     * state.
     */
    private void doShareFeed(String result) {
        if(result.equals("success")) {
            JSONObject json = null;
            try {
                json = new JSONObject(this.feedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json == null) {
                // Invalid saved JSON ends the share without telling Lua.
                return;
            }

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(json.optString("name"))
                    .setContentDescription(json.optString("message"))
                    .setContentUrl(Uri.parse(json.optString("link")))
                    .setImageUrl(Uri.parse(json.optString("picture")))
                    .build();

            Profile profile = Profile.getCurrentProfile();

            // Without publish_actions after login, nothing is shared and Lua gets "failed".
            if (profile != null && hasPublishPermission()) {
                // The user is logged in and has the permissions we need.
                ShareApi.share(content, shareCallback);
            } else {
                FacebookBridge.callLuaShareFeedResult("failed", true);
            }
        } else {
            FacebookBridge.callLuaShareFeedResult(result, true);
        }
    }

    /**
     * Fetches the user's app requests and reports only the first one's id and data; an empty list
     * is reported as "{}".
     */
    private void doGetRequestId(final String result) {
        if(result.equals("success")) {
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/apprequests",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError err = response.getError();
                            if (err != null) {
                                Log.e(TAG, "get apprequests error" + err.toString());
                                FacebookBridge.callLuaGetRequestIdResult("failed", true);
                            } else {
                                String rawStr = response.getRawResponse();
                                try {
                                    JSONObject json = new JSONObject(rawStr);
                                    JSONArray dataArr = json.getJSONArray("data");

                                    JSONObject ret = new JSONObject();
                                    // Example: {"data":[]} skips this block, and Lua receives
                                    // "{}".
                                    if (dataArr != null && dataArr.length() > 0) {
                                        json = dataArr.getJSONObject(0);

                                        String requestId = json.optString("id");
                                        String requestData = json.optString("data");
                                        ret.putOpt("requestId", requestId);
                                        ret.putOpt("requestData", requestData);
                                    }

                                    // A reply without a "data" array makes getJSONArray throw, so
                                    // Lua gets "failed" instead.
                                    FacebookBridge.callLuaGetRequestIdResult(ret.toString(), true);
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.getMessage(), ex);
                                    FacebookBridge.callLuaGetRequestIdResult("failed", true);
                                }
                            }
                        }
                    }).executeAsync();
        } else {
            FacebookBridge.callLuaGetRequestIdResult(result, true);
        }
    }

    /**
     * Fetches invitable friends and reports a JSON array of objects with "id", "name" and, when
     * present, a picture "url".
     */
    private void doGetInvitableFriends(final String result) {
        if(result.equals("success")) {
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError err = response.getError();
                            if (err != null) {
                                Log.e(TAG, "invitable_friends error" + err.toString());
                                FacebookBridge.callLuaInvitableFriendsResult("failed", true);
                            } else {
                                String rawStr = response.getRawResponse();
                                try {
                                    JSONObject json = new JSONObject(rawStr);
                                    JSONArray dataArr = json.getJSONArray("data");

                                    int len = dataArr.length();
                                    JSONArray arr = new JSONArray();

                                    for (int i = 0; i < len; ++i) {
                                        JSONObject row = dataArr.getJSONObject(i);
                                        // getJSONObject throws when a row has no "picture" object,
                                        // which turns the whole result into "failed".
                                        JSONObject picture = row.getJSONObject("picture");

                                        JSONObject retJson = new JSONObject();
                                        retJson.put("id", row.optString("id"));
                                        retJson.put("name", row.optString("name"));

                                        if (picture != null) {
                                            JSONObject data = picture.optJSONObject("data");
                                            if (data != null) {
                                                // The picture URL sits under picture.data.url in the
                                                // Graph reply.
                                                retJson.put("url", data.optString("url"));
                                            }
                                        }

                                        arr.put(retJson);
                                    }

                                    FacebookBridge.callLuaInvitableFriendsResult(arr.toString(), true);
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.getMessage(), ex);
                                    FacebookBridge.callLuaInvitableFriendsResult("failed", true);
                                }
                            }
                        }
                    });

            Bundle params = new Bundle();
            // Page size from getInvitableFriends; 0 is sent unchanged when that method was never
            // called.
            params.putInt("limit", inviteLimit);
            request.setParameters(params);
            request.executeAsync();
        } else {
            FacebookBridge.callLuaInvitableFriendsResult(result, true);
        }
    }

    private boolean isLogin() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Both are required: a token alone does not count as logged in, because doLogin reads the
        // profile.
        return (profile != null && accessToken != null);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // Stored as the enum name so onCreate can restore it with valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
        outState.putString(FEED_DATA_BUNDLE_KEY, feedData);
    }

    public void onDestroy(Activity activity) {
        // Stops profile callbacks once the activity is gone.
        profileTracker.stopTracking();
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", registrationMethod);

        // logger is created in onCreate; this and the other log methods need it to have run first.
        logger.logEvent("fb_mobile_complete_registration", parameters);
    }

    public void logCompletedTutorialEvent(String contentId, boolean success) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", contentId);
        // Booleans are sent as 1 or 0 because the parameter is stored as an int.
        parameters.putInt("fb_success", success ? 1 : 0);

        logger.logEvent("fb_mobile_tutorial_completion", parameters);
    }

    public void logInitiatedCheckoutEvent(String contentId,
                                          String contentType,
                                          int numItems,
                                          boolean paymentInfoAvailable,
                                          String currency,
                                          double totalPrice) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", contentId);
        parameters.putString("fb_content_type", contentType);
        parameters.putInt("fb_num_items", numItems);
        parameters.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
        parameters.putString("fb_currency", currency);

        // totalPrice goes in as the event's value, separate from the parameter bundle.
        logger.logEvent("fb_mobile_initiated_checkout", totalPrice, parameters);
    }

    public void logPurchase(Double purchaseAmount, String currencyStr, Bundle parameters) {
        // Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217 code, and
        // unboxing a null purchaseAmount throws NullPointerException.
        logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyStr), parameters);
    }

    public void logAchievedLevelEvent(String level) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", level);

        logger.logEvent("fb_mobile_level_achieved", parameters);
    }

    public void logPurchaseCancelEvent(double purchaseAmount, String currency, String parameters) {
        Bundle cancelParameters = new Bundle();
        cancelParameters.putDouble("purchaseAmount", purchaseAmount);
        cancelParameters.putString("currency", currency);
        cancelParameters.putString("parameters", parameters);

        // A custom event name carrying the amount, currency and a caller-supplied parameter
        // string.
        logger.logEvent("PurchaseCancel", cancelParameters);
    }

    public void logPurchaseLevel(int level) {
        Bundle levelParameters = new Bundle();
        levelParameters.putInt("level", level);

        // A custom event with the purchase level as an int parameter.
        logger.logEvent("EVE_PURCHASE_LEVEL", levelParameters);
    }

    public void logTestEvent(int test) {
        // Logs to logcat as well as sending the event, so a test call can be checked on the
        // device.
        Log.d(TAG, "logTestEvent test:" + test);
        Bundle testParameters = new Bundle();
        testParameters.putInt("test", test);

        logger.logEvent("EVE_TEST", testParameters);
    }
}
