/*
 * Connects a game SDK base class to the Facebook Android SDK for login, sharing, game requests,
 * friend queries, live-video stream URLs and page likes. Many entry points go through
 * checkSession. It reuses the current access token when that token already holds the requested
 * permissions; otherwise it registers a login callback and starts a Facebook login, then runs the
 * supplied SessionCallback. Results go back through the base class's finish methods and through
 * string properties set on this instance and on the SdkMgr singleton. init must run before
 * anything that uses callbackManager, and the host activity must forward results to
 * sdkOnActivityResult so dialogs and the request codes declared here can report back. mCachedInfo
 * holds the share in progress, which lets a failed or cancelled login tell a share apart from a
 * plain login.
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.base.UniSdkUtils.d;
import static com.netease.ntunisdk.base.UniSdkUtils.e;
import static com.netease.ntunisdk.base.UniSdkUtils.i;
import static com.netease.ntunisdk.base.UniSdkUtils.w;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkFacebook extends SdkBase {

    /**
     * Used as the log tag and as the seed for the request codes below.
     */
    private static final String TAG = "UniSDK SdkFacebook";

    /**
     * Returned by getSDKVersion and embedded in the string built by getUniSDKVersion.
     */
    private static final String SDK_VERSION = "4.38.1";

    /**
     * Key that checkOrder looks for in sdkInstMap; when present, that instance handles the order
     * and the order channel is set to this value.
     */
    private static final String CHANNEL_AMAZON = "amazon";
    /**
     * The three request codes form a run of consecutive values taken from TAG's hash, reduced
     * modulo 65535. For example, if the reduction gave 1000, the messenger, like and intent codes
     * would be 1000, 1001 and 1002. sdkOnActivityResult compares incoming request codes against
     * these to decide which share has finished.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = Math.abs(TAG.hashCode()) % 65535;
    private static final int REQUEST_CODE_LIKE = REQUEST_CODE_SHARE_TO_MESSENGER + 1;
    private static final int REQUEST_CODE_SHARE_TO_FB_INTENT = REQUEST_CODE_LIKE + 1;

    /**
     * Created in init. Login, share, message and game-request callbacks are all registered with
     * it, and sdkOnActivityResult forwards activity results to it, so those paths need init to
     * have run first.
     */
    private CallbackManager callbackManager;
    /**
     * Created in init and stopped in exit; its change callback does nothing.
     */
    private ProfileTracker profileTracker;
    /**
     * Created in init; on every new non-null token it copies the user id and token into properties
     * through dealOnSuccess. exit stops it.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Rebuilt by queryFriendList: friends from /me/friends are added first, then invitable
     * friends, and the combined list is reported once.
     */
    private List<AccountInfo> friList;
    /**
     * Rebuilt on each queryFriendListInGame response before being passed to
     * queryFriendListInGameFinished.
     */
    private List<AccountInfo> friInGameList;
    /**
     * Rebuilt on each queryAvailablesInvitees response; every entry is marked as not in game.
     */
    private List<AccountInfo> availFriList;

    /**
     * Only logs; Facebook setup waits for init.
     */
    public SdkFacebook(Context context) {
        super(context);
        i(TAG, "SdkFacebook constructed");
    }

    /**
     * Receives either a LoginResult built from the cached token or the result of a fresh login, so
     * callers handle both cases the same way.
     */
    private interface SessionCallback {
        void call(LoginResult res);
    }

    /**
     * Receives the Graph /me JSON object, or null when the response itself was null.
     */
    private interface MyInfoCallback {
        void done(Object object);
    }

    /**
     * Permission names passed to checkSession. BASIC is an array so it can be passed directly as
     * the varargs list.
     */
    private static final class Permission {

        static final String USER_LIKES = "user_likes";
        static final String PUBLISH_VIDEO = "publish_video";
        static final String USER_FRDS = "user_friends";
        static final String[] BASIC = { "public_profile" };
    }

    /**
     * A null token always fails, and an empty or null need list passes with any token. Otherwise
     * every needed name must be among the token's granted permissions. For example, needing
     * {"user_friends"} while owning {"public_profile"} returns false, which makes checkSession
     * start a login.
     */
    private boolean permissionEnough(AccessToken token, String... needList) {
        boolean ret = true;

        if (token == null) {
            ret = false;
        } else if (needList == null || needList.length == 0) {
            ret = true;
        } else {
            Set<String> permissionsSet = token.getPermissions();
            i(TAG, "permissionEnough: " + Arrays.toString(needList));
            i(TAG, "owning: " + permissionsSet);
            for (String need : needList) {
                // A single missing permission sets ret to false for good; the loop does not stop
                // early.
                ret &= permissionsSet.contains(need);
            }
        }
        return ret;
    }

    /**
     * Set by share and cleared by shareFinished; the login error and cancel handlers check it to
     * decide whether to fail the share or the login.
     */
    private ShareInfo mCachedInfo = null;
    /**
     * Writes the Facebook user id as FB_UID and CHANNEL_UID on this instance and on SdkMgr, and
     * the raw token as FB_SESSION on SdkMgr only. A null token changes nothing. Called after a
     * fresh login, from the token tracker, and by checkSession when FB_UID is still empty.
     */
    private void dealOnSuccess(AccessToken accessToken) {
        if (accessToken != null) {
            String fbUid =  accessToken.getUserId();
            d(TAG, "fbid=" + fbUid);
            setPropStr("FB_UID", fbUid);
            setPropStr("CHANNEL_UID", fbUid);
            SdkMgr.getInst().setPropStr("FB_UID", fbUid);
            SdkMgr.getInst().setPropStr("CHANNEL_UID", fbUid);
            SdkMgr.getInst().setPropStr("FB_SESSION", accessToken.getToken());
        }
    }

    /**
     * bRead chooses a read-permission login over a publish-permission one. The callback runs right
     * away when the current token already has every permission in needList; otherwise it runs only
     * after a successful login.
     */
    private void checkSession(final SessionCallback callback, boolean bRead, String... needList) {
        i(TAG, "checkSession, bRead=" + bRead);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        i(TAG, "getCurrentAccessToken: " + accessToken);

        if (permissionEnough(accessToken, needList)) {
            i(TAG, "no more auth");
            // Properties are filled from the cached token only when FB_UID is still empty, for
            // example when a token restored at startup has not yet reached the tracker.
            String strFbUidExisting = getPropStr("FB_UID", null);
            if (TextUtils.isEmpty(strFbUidExisting)) {
                dealOnSuccess(accessToken);
            }

            // accessToken is non-null here because permissionEnough returns false for a null
            // token. The result carries the token's granted and declined sets, like a real login
            // result.
            callback.call(new LoginResult(accessToken
                    , accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
            return;
        }

        // may post a request
        LoginManager.getInstance().registerCallback(callbackManager
                , new FacebookCallback<LoginResult>() {
                    // After a successful login, the ids are stored before the caller's callback
                    // runs, so the callback can read FB_UID and FB_SESSION.
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        d(TAG, "checkSession onSuccess, result=" + loginResult);

                        AccessToken accessToken = loginResult.getAccessToken();

                        dealOnSuccess(accessToken);

                        callback.call(loginResult);
                    }


                    @Override
                    public void onError(FacebookException error) {
                        d(TAG, "on login callback, login failed, errorMsg=" + error.getMessage());


                        // Logging out and resetting properties leaves no half-set session behind.
                        // The failure then goes to the pending share if there is one, otherwise to
                        // loginDone with code 10.
                        LoginManager.getInstance().logOut();
                        resetCommonProp();

                        if (mCachedInfo != null) {
                            shareFinished(false); // the sign-in was asked for by a share
                        } else {
                            loginDone(10);
                        }
                    }

                    @Override
                    public void onCancel() {
                        d(TAG, "on login callback, login cancelled");

                        // A cancelled login also clears the session; a pending share fails, and
                        // otherwise login finishes with code 1.
                        LoginManager.getInstance().logOut();
                        resetCommonProp();

                        if (mCachedInfo != null) {
                            shareFinished(false); // the sign-in was asked for by a share
                        } else {
                            loginDone(1);
                        }
                    }
                });

        // The login result reaches the callback registered above only once the activity passes it
        // to sdkOnActivityResult and on to callbackManager.
        List<String> permissions = Arrays.asList(needList);
        if (bRead) {
            // myCtx must be an Activity, as it must wherever it is cast in this class.
            LoginManager.getInstance().logInWithReadPermissions((Activity) myCtx, permissions);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions((Activity) myCtx, permissions);
        }
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        i(TAG, "init");

        setPropInt("FEATURE_HAS_SHARE", 1);
        setPropInt("FEATURE_HAS_FRIEND", 1);
        setPropInt("FEATURE_HAS_LOGOUT", 1);


        // The check keeps initialization to once per process even when init runs again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(myCtx.getApplicationContext());
        }

        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken newAccessToken) {
                // Set the access token using
                // currentAccessToken when it's loaded or set.
                if (newAccessToken != null) {
                    // A null token, as after a logout, is ignored, so the properties keep their
                    // last values.
                    dealOnSuccess(newAccessToken);
                }
            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
            }
        };

        if (null != onFinishInitListener) {
            onFinishInitListener.finishInit(0);
        }
    }

    @Override
    public void login() {
        i(TAG, "login");
        getMyInfo(true, null);
    }

    /**
     * Makes sure there is a session with public_profile, then fetches the user's /me fields. It
     * stores email, name and hometown on SdkMgr, stores UIN and SESSION from the token, and marks
     * the user as logged in. Login callers get loginDone(0), and others get cb with the JSON.
     */
    private void getMyInfo(final boolean isLogin, final MyInfoCallback cb) {
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                GraphRequest request = GraphRequest.newMeRequest(
                        res.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object, GraphResponse response
                            ) {
                                d(TAG, "on login callback, login successfully: " + object);
                                d(TAG, "on login callback, login successfully: " + response);

                                // A null response or body only skips the profile fields. UIN,
                                // SESSION and the login state are still set, and the login still
                                // finishes.
                                if (response != null) {
                                    JSONObject res = response.getJSONObject();
                                    if (res != null) {
                                        i(TAG, "UEMAIL=" + res.optString("email")
                                                + ", USR_NAME=" + res.optString("name"));

                                        SdkMgr.getInst().setPropStr("UEMAIL", res.optString("email"));
                                        SdkMgr.getInst().setPropStr("USR_NAME", res.optString("name"));

                                        // hometown is read only when it comes back as an object,
                                        // and only its name is kept.
                                        if (res.optJSONObject("hometown") != null) {
                                            JSONObject obj = res.optJSONObject("hometown");
                                            SdkMgr.getInst().setPropStr("UHOMETOWN", obj.optString("name"));
                                            i(TAG, "UHOMETOWN=" + obj.optString("name"));
                                        }
                                    }
                                }

                                // Here res is the LoginResult given to call, because the
                                // JSONObject res declared inside the if block is out of scope. UIN
                                // and SESSION come from its token.
                                AccessToken accessToken = res.getAccessToken();
                                setPropStr("UIN", accessToken.getUserId());
                                setPropStr("SESSION", accessToken.getToken());
                                SdkMgr.getInst().setPropStr("FB_SESSION", accessToken.getToken());

                                setLoginStat(1);

                                // isLogin picks between finishing the login and handing the JSON
                                // to cb; a null cb with isLogin false simply ends here.
                                if (isLogin) {
                                    loginDone(0);
                                } else if (cb != null){
                                    cb.done(response == null? null : response.getJSONObject());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // queryMyAccount reads the 200x200 picture field from this response as
                // picture.data.url.
                parameters.putString("fields", "id,name,email,hometown,likes,picture.height(200).width(200)");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }, true, Permission.BASIC);
    }


    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        i(TAG, "checkOrder");

        if (null != sdkInstMap && sdkInstMap.size() >= 1) {
            SdkBase inst;
            if (sdkInstMap.containsKey(CHANNEL_AMAZON)) {
                orderInfo.setOrderChannel(CHANNEL_AMAZON);
                inst = sdkInstMap.get(CHANNEL_AMAZON);
            } else {
                String key = sdkInstMap.keySet().iterator().next();
                inst = sdkInstMap.get(key);
            }

            inst.checkOrder(orderInfo);
        } else {
            // The logged reason says the map is null or has fewer than one entry.
            e(TAG, "sdkInstMap" + "为空或size()小于1");
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("sdkInstMap" + "为空或size()小于1");
            checkOrderDone(orderInfo);
        }
    }

    @Override
    public void exit() {
        i(TAG, "exit");

        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        super.exit();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        i(TAG, "sdkOnActivityResult");
        d(TAG, "requestCode=" + requestCode);
        d(TAG, "resultCode=" + resultCode);

        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        share2FbLikeCallback(requestCode, resultCode);
        share2FbMessengerCallback(requestCode);
        share2FbIntentCallback(requestCode);
    }

    @Override
    public void share(ShareInfo shareInfo) {
        i(TAG, "share");
        d(TAG, "shareInfo=" + shareInfo);

        if (shareInfo == null) {
            i(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        mCachedInfo = shareInfo;


        if (ConstProp.NT_SHARE_TYPE_FACEBOOK_MESSENGER == shareInfo.getShareChannel()) {
            share2FacebookMessenger(shareInfo);
        }
        else if (ConstProp.NT_SHARE_TYPE_FACEBOOK_LIKE == shareInfo.getShareChannel()) {
            share2FbLikeNew(shareInfo);
        }
        else {
            share2Facebook(shareInfo);
        }
    }

    /**
     * Sorts the request by type. Invites and game requests open the game-request dialog,
     * TYPE_GET_RTMP asks for live stream URLs, and TYPE_CLEAR_TOKEN logs out. Other types are
     * shared directly when the Facebook app is installed, or after a public_profile login when it
     * is not.
     */
    private void share2Facebook(final ShareInfo shareInfo) {
        i(TAG, "share2Facebook");

        String type = shareInfo.getType();
        boolean isFacebookAppInstalled = hasInstallFbApp("com.facebook.katana");

        if ("TYPE_INVITE".equals(type)){
            w(TAG, "TYPE_INVITE is no longer supported in FACEBOOK, use TYPE_GAME_REQUEST instead. Any AppInvite will lead to GameRequest");
            gameReq(shareInfo);
        }
        else if ("TYPE_GAME_REQUEST".equals(type)) {
            gameReq(shareInfo);
        }
        else if ("TYPE_GET_RTMP".equals(type)) {
            getRtmp(shareInfo);
        }
        else if ("TYPE_CLEAR_TOKEN".equals(type)) {
            clearToken();
        }
        else if (isFacebookAppInstalled) {

            doShareActions(shareInfo);
        } else {
            checkSession(new SessionCallback() {
                @Override
                public void call(LoginResult res) {
                    doShareActions(shareInfo);
                }
            }, true, Permission.BASIC);
        }
    }

    /**
     * Builds an explicit ACTION_SEND intent aimed at the Facebook app's share handler, with title
     * and description extras plus a payload that depends on the type. Whatever the result code,
     * share2FbIntentCallback reports success when the activity returns.
     */
    private void share2FacebookThroughIntent(ShareInfo shareInfo){
        i(TAG, "share2FacebookThroughIntent");
        String type = shareInfo.getType();


        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareInfo.getTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getDesc());

        // NEW_TASK lets the share activity start in its own task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));

        if ("TYPE_LINK".equalsIgnoreCase(type)) {
            // Appending an empty string turns a null link into the text "null" instead of a null
            // extra.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getLink() + "");
            shareIntent.setType("text/plain");
        }
        else if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
            String imgPath = shareInfo.getImage();

            if (TextUtils.isEmpty(imgPath)) {
                e(TAG, "use ShareInfo.setImage(path) to set your image path to share");
                return;
            }

            Uri contentUri = getUriForFile(imgPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/*");

            // The Facebook app must be given read access, or it cannot open the content URI that
            // getUriForFile returns on API 24 and above.
            myCtx.grantUriPermission("com.facebook.katana", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
            Uri videoUri = getUriForFile(shareInfo.getVideoUrl());
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.setType("video/*");
            myCtx.grantUriPermission("com.facebook.katana", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        boolean validIntent = false;
        // Starts the explicit component first. Any Throwable, such as a missing activity, leaves
        // validIntent false.
        try {
            ((Activity) myCtx).startActivityForResult(shareIntent, REQUEST_CODE_SHARE_TO_FB_INTENT);
            validIntent = true;
        } catch (Throwable t) {
            // nothing
        }

        if (!validIntent) {
            // The fallback drops no component, but limits a chooser to the Facebook package and
            // reports under the same request code.
            shareIntent.setPackage("com.facebook.katana");
            ((Activity) myCtx).startActivityForResult(Intent.createChooser(shareIntent, "Share to"), REQUEST_CODE_SHARE_TO_FB_INTENT);
        }
    }

    @Override
    public void shareFinished(boolean success) {
        SdkMgr.getInst().setPropInt("UNISDK_IS_FB_APP_INSTALLED", hasPlatform("facebook") ? 1 : 0);

        super.shareFinished(success);
        mCachedInfo = null;
    }

    /**
     * Shows a Facebook ShareDialog for link, image or video content. Results come back through
     * fbCallback via callbackManager, and an unknown type fails at once.
     */
    private void doShareActions(ShareInfo shareInfo){
        String type = shareInfo.getType();

        ShareDialog shareDialog = new ShareDialog((Activity) myCtx);
        // A new dialog is created on each call, and each one is registered with the shared
        // callbackManager.
        shareDialog.registerCallback(callbackManager, fbCallback);

        if ("TYPE_LINK".equals(type)) {
            i(TAG, "share link callback");

            ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.getLink()))
                    .setContentTitle(shareInfo.getTitle())
                    .setContentDescription(shareInfo.getText());
            // The image is optional for links; an empty image string leaves the preview to
            // Facebook.
            if (!TextUtils.isEmpty(shareInfo.getImage())) {
                linkBuilder.setImageUrl(Uri.parse(shareInfo.getImage()));
            }
            shareDialog.show(linkBuilder.build());

        }
        else if ("TYPE_IMAGE".equals(type)) {
            i(TAG, "share image callback");

            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
            // A ready bitmap wins over an image path.
            if (shareInfo.getShareBitmap() != null) {
                i(TAG, "found share bitmap");
                photoBuilder.setBitmap(shareInfo.getShareBitmap());
            }
            else if (!TextUtils.isEmpty(shareInfo.getImage())) {
                i(TAG, "not found share bitmap, but found a image uri");

                // Remote http or ftp images are downloaded first. On success the ShareInfo handed
                // back goes through share again, so the whole routing runs a second time; on
                // failure the share fails. Returning here keeps an empty dialog from showing.
                if (shareInfo.getImage().startsWith("http") || shareInfo.getImage().startsWith("ftp")) {
                    i(TAG, "download it firstly");
                    new DownloadImageAsyncTask(myCtx, shareInfo, new DownloadImageAsyncTask.Callback() {
                        @Override
                        public void done(boolean success, ShareInfo si) {
                            if (success) {
                                share(si);
                            } else {
                                shareFinished(false);
                            }
                        }
                    }).execute();
                    return;
                } else {
                    // A local path is turned into a file or content URI by getUriForFile.
                    photoBuilder.setImageUrl(getUriForFile(shareInfo.getImage()));
                }
            }
            else {
                e(TAG, "not found share bitmap or image uri");
            }
            SharePhoto photo = photoBuilder.build();
            shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());

        }
        else if ("TYPE_VIDEO".equals(type)) {
            i(TAG, "share video callback");

            // The video must be a local file path, because it is wrapped with getUriForFile.
            ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(getUriForFile(shareInfo.getVideoUrl()))
                            .build();

            shareDialog.show(new ShareVideoContent.Builder()
                    .setVideo(video)
                    .setContentDescription(shareInfo.getDesc())
                    .setContentTitle(shareInfo.getTitle())
                    .build());
        }
        else {
            e(TAG, "unsupported share type: " + type);
            shareFinished(false);
        }
    }

    @SuppressLint("WrongConstant")
    private void share2FacebookMessenger(final ShareInfo shareInfo) {
        d(TAG, "share2FacebookMessenger shareInfo:" + shareInfo.toString());
        Uri sharedFileUri = null;
        String mimeType = null;
        if ("TYPE_AUDIO".equals(shareInfo.getType())) {
            mimeType = "audio/mpeg";
            // Audio takes its path from getVideoUrl, just as video does.
            sharedFileUri = getUriForFile(shareInfo.getVideoUrl());
        } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            if (hasInstallFbApp("com.facebook.orca")) {
                File videoFile = new File(shareInfo.getVideoUrl());
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(videoFile))
                        .build();

                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .setContentDescription(shareInfo.getDesc())
                        .setContentTitle(shareInfo.getTitle())
                        .build();

                MessageDialog messageDialog = new MessageDialog((Activity) myCtx);
                messageDialog.registerCallback(callbackManager, mgCallback);
                messageDialog.show((Activity) myCtx, videoContent);
            }
            else {
                e(TAG, "messenger not installed");
                openInPlayStore(myCtx, "com.facebook.orca");
                shareFinished(false);
            }
            return;
        } else if ("TYPE_GIF".equals(shareInfo.getType())) {
            mimeType = "image/gif";
            sharedFileUri = getUriForFile(shareInfo.getImage());
        } else if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            mimeType = "image/jpeg";
            sharedFileUri = getUriForFile(shareInfo.getImage());
        } else if ("TYPE_LINK".equals(shareInfo.getType())){
            if (hasInstallFbApp("com.facebook.orca")) {
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareInfo.getLink()));
                MessageDialog  messageDialog = new MessageDialog((Activity) myCtx);
                messageDialog.registerCallback(callbackManager, mgCallback);

                messageDialog.show((Activity) myCtx, linkBuilder.build());
            }
            else {
                e(TAG, "messenger not installed");
                openInPlayStore(myCtx, "com.facebook.orca");
                shareFinished(false);
            }
            return;
        } else {
            e(TAG, "no share type was set");
            shareFinished(false);
            return;
        }
        // Messenger needs read access to the shared file's URI before it can open it.
        myCtx.grantUriPermission("com.facebook.orca", sharedFileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(sharedFileUri, mimeType)
                        .build();

        // share2FbMessengerCallback reports success whenever this request code comes back,
        // whatever the result code.
        MessengerUtils.shareToMessenger(
                (Activity) myCtx,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
    }

    /**
     * Records the last share failure message on SdkMgr: an empty string on success, the exception
     * message on error, and "onCancel" on cancel. Each outcome then finishes the share.
     */
    private class FbCallback implements FacebookCallback<Sharer.Result>{
        @Override
        public void onSuccess(Sharer.Result result) {
            d(TAG, "share success");
            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", "");
            shareFinished(true);
        }

        @Override
        public void onError(FacebookException error) {
            d(TAG, "share failed, errorMsg=" + error.getMessage());

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", error.getMessage());

            // The recognised error gets an extra toast telling the user to open the app manually;
            // either way the share finishes as failed.
            if (isMistake(error)) {
                Toast.makeText( myCtx
                        , "Fail to start up Facebook. Try open facebook app manually, then go back to game and try again."
                        , Toast.LENGTH_LONG
                ).show();
                shareFinished(false);
            } else {
                shareFinished(false);
            }
        }

        @Override
        public void onCancel() {
            d(TAG, "share cancelled");
            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE","onCancel");
            shareFinished(false);
        }

        /**
         * True only when the Facebook app is installed and the error message contains all five
         * substrings "API", "14", "via", "web" and "app", in any order and anywhere in the text. A
         * null error or an empty message returns false.
         */
        boolean isMistake(FacebookException error) {
            if (error == null) {
                return false;
            }

            boolean installed = hasInstallFbApp("com.facebook.katana");
            String errorMsg = error.getMessage();

            boolean ret = installed
                    && !TextUtils.isEmpty(errorMsg)
                    && errorMsg.contains("API")
                    && errorMsg.contains("14")
                    && errorMsg.contains("via")
                    && errorMsg.contains("web")
                    && errorMsg.contains("app")
                    ;

            return ret;
        }
    }

    /**
     * Same success and cancel handling as FbCallback; only the error toast names Messenger.
     */
    private class MgCallback extends FbCallback {
        @Override
        public void onError(FacebookException error) {
            d(TAG, "share failed, errorMsg=" + error.getMessage());

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", error.getMessage());

            if (isMistake(error)) {
                Toast.makeText(myCtx
                        , "Fail to start up Messenger. Try open messenger app manually, then go back to game and try again."
                        , Toast.LENGTH_LONG
                ).show();
                shareFinished(false);
            } else {
                shareFinished(false);
            }
        }
    }
    /**
     * Single instances shared by every dialog this class creates.
     */
    private MgCallback mgCallback = new MgCallback();
    private FbCallback fbCallback = new FbCallback();

    @Override
    public boolean hasPlatform(String platform) {
        i(TAG, "hasPlatform: " + platform);

        boolean ret = false;
        if (TextUtils.isEmpty(platform)) {
            ret = false;
        } else {
            platform = platform.toLowerCase();
            if (platform.equals("messenger")) {
                ret = hasInstallFbApp("com.facebook.orca");
            }
            else if (platform.equals("facebook")) {
                ret = hasInstallFbApp("com.facebook.katana");
            }
        }
        return ret;
    }

    /**
     * Below API 24 it returns a plain file URI. From 24 on it asks FileProvider using the package
     * name plus ".fb.fileprovider", for example "com.example.game.fb.fileprovider". That provider
     * must be declared with paths covering the file, or FileProvider throws
     * IllegalArgumentException.
     */
    private Uri getUriForFile(String filePath) {
        Uri contentUri;
        if (Build.VERSION.SDK_INT < 24) {
            contentUri = Uri.fromFile(new File(filePath));
        } else {
            contentUri = FileProvider.getUriForFile(myCtx,
                    myCtx.getPackageName() + ".fb.fileprovider", new File(filePath));
        }
        return contentUri;
    }

    /**
     * Tries the market scheme first; if no app handles it and the start throws, it falls back to
     * the web store URL. The second start is not caught.
     */
    private static void openInPlayStore(Context ctx, String pkg) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (Throwable t) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    private void share2FbLikeNew(ShareInfo shareInfo) {
        i(TAG, "share2FbLikeNew:" + shareInfo.toString());

        boolean hasFbApp = false;

        String uLikeId = shareInfo.getToUser();
        if (TextUtils.isEmpty(uLikeId)) {
            uLikeId = shareInfo.getTitle();
        }

        long uLikeIdNumber = 0;
        try{
            uLikeIdNumber = Long.parseLong(uLikeId);
        } catch (Exception ex) {
            ex.printStackTrace();
            e(TAG, "invalid facebook id : " + uLikeId);
            hasFbApp = false;
        }

        // Zero counts as no id, which covers both a parse failure and a literal "0".
        hasFbApp = hasInstallFbApp("com.facebook.katana") && 0L != uLikeIdNumber;

        boolean result = hasFbApp;
        if (result) {
            String url = "fb://page/" + uLikeId;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            result = false;
            try {
                ((Activity) myCtx).startActivityForResult(intent, REQUEST_CODE_LIKE);
                result = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (!result) {
            String uri = shareInfo.getLink();
            // With no link to fall back to, the share fails immediately instead of waiting for an
            // activity result.
            if (TextUtils.isEmpty(uri)) {
                e(TAG, "invalid link");
                result = false;
                shareFinished(false);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    ((Activity) myCtx).startActivityForResult(intent, REQUEST_CODE_LIKE);
                    result = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = false;

                    shareFinished(false);
                }
            }
        }
    }

    private void share2FbLikeCallback(int requestCode, int resultCode) {
        if (REQUEST_CODE_LIKE == requestCode) {
            // Only RESULT_OK counts as a successful like.
            shareFinished(Activity.RESULT_OK == resultCode);
        }
    }

    private void share2FbMessengerCallback(int requestCode) {
        if (REQUEST_CODE_SHARE_TO_MESSENGER == requestCode) {
            // Any return under the Messenger code is reported as success.
            shareFinished(true);
        }
    }

    private void share2FbIntentCallback(int requestCode) {
        if (REQUEST_CODE_SHARE_TO_FB_INTENT == requestCode) {
            // Any return under the intent code is reported as success.
            shareFinished(true);
        }
    }

    private boolean hasInstallFbApp(String pkg) {
        // getPackageInfo throws when the package is not found, and any exception here counts as
        // not installed.
        PackageManager manager = myCtx.getPackageManager();

        boolean ret = true;
        try {
            manager.getPackageInfo(pkg, 0);
        } catch (Exception exception) {
            ret = false;
        }

        return ret;
    }

    @Override
    public void logout() {
        d(TAG, "logout...");
        LoginManager.getInstance().logOut();
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void setFloatBtnVisible(boolean visible) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getChannel() {
        // Channel name reported to the base SDK.
        return "facebook_sdk";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void openManager() {
    }

    @Override
    public void sdkOnResume() {
    }

    @Override
    public void sdkOnPause() {
    }

    @Override
    public void queryMyAccount() {
        getMyInfo(false, new MyInfoCallback() {
            @Override
            public void done(Object object) {
                AccountInfo info = new AccountInfo();
                info.setAccountId(SdkMgr.getInst().getPropStr("FB_UID"));
                info.setNickname(SdkMgr.getInst().getPropStr("USR_NAME"));
                info.setRemark(object == null? null: object.toString());

                if (object instanceof JSONObject) {
                    JSONObject obj = (JSONObject)object;
                    info.setIcon(obj.optJSONObject("picture")
                            .optJSONObject("data")
                            .optString("url"));
                }
                queryMyAccountFinished(info);
            }
        });
    }

    @Override
    public void queryAvailablesInvitees() {
        i(TAG, "queryAvailablesInvitees");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                i(TAG, "queryAvailablesInvitees onCompleted: " + response);

                // A fresh list is created before parsing, so a null or empty response reports an
                // empty list instead of the previous result.
                availFriList = new ArrayList<AccountInfo>();
                if (response != null) {
                    JSONObject object = response.getJSONObject();
                    if (object != null && object.length() > 0) {
                        try {
                            JSONArray array = object.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i ++) {
                                    JSONObject ob = array.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    // getString and getJSONObject throw JSONException on a missing
                                    // key. The catch below then ends parsing, and the list keeps
                                    // only the entries read before it.
                                    info.setAccountId(ob.getString("id"));
                                    info.setNickname(ob.getString("name"));
                                    info.setInGame(false);
                                    JSONObject picJObj = ob.getJSONObject("picture");
                                    if (picJObj != null) {
                                        JSONObject picDataJObj = picJObj.getJSONObject("data");
                                        if (picDataJObj != null) {
                                            info.setIcon(picDataJObj.getString("url"));
                                        }
                                    }
                                    availFriList.add(info);
                                }

                                i(TAG, "queryAvailablesInvitees, count=" + array.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                queryAvailablesInviteesFinished(availFriList);
            }
        };
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                i(TAG, "queryAvailablesInvitees callback");
                Bundle parame = new Bundle();
                parame.putInt("limit", 5000);

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/invitable_friends",
                        parame,
                        HttpMethod.GET,
                        cb
                ).executeAsync();
            }
        }, true, Permission.USER_FRDS);
    }

    @Override
    public void queryFriendList() {
        i(TAG, "queryFriendList");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                i(TAG, "queryFriendList onCompleted(1): " + response);

                friList = new ArrayList<AccountInfo>();
                if (response != null) {
                    JSONObject object = response.getJSONObject();
                    if (object != null && object.length() > 0) {
                        try {
                            JSONArray array = object.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i ++) {
                                    JSONObject ob = array.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    info.setAccountId(ob.getString("id"));
                                    info.setNickname(ob.getString("name"));
                                    info.setInGame(true);
                                    // The icon is built from the friend's id instead of the
                                    // picture field, even though that field is requested.
                                    info.setIcon("http://graph.facebook.com/" + ob.getString("id") + "/picture");
                                    friList.add(info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        i(TAG, "queryFriendList onCompleted(2): " + response);
                        if (response != null) {
                            JSONObject object = response.getJSONObject();
                            if (object != null && object.length() > 0) {
                                try {
                                    JSONArray array = object.getJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        for (int i = 0; i < array.length(); i ++) {
                                            JSONObject ob = array.getJSONObject(i);
                                            AccountInfo info = new AccountInfo();
                                            info.setAccountId(ob.getString("id"));
                                            info.setNickname(ob.getString("name"));
                                            info.setInGame(false);
                                            JSONObject picJObj = ob.getJSONObject("picture");
                                            if (picJObj != null) {
                                                JSONObject picDataJObj = picJObj.getJSONObject("data");
                                                if (picDataJObj != null) {
                                                    info.setIcon(picDataJObj.getString("url"));
                                                }
                                            }
                                            friList.add(info);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        queryFriendListFinished(friList);
                    }
                };

                // The token normally already holds user_friends from the first step, so this check
                // usually runs the callback without another login.
                checkSession(new SessionCallback() {
                    @Override
                    public void call(LoginResult res) {
                        Bundle parame2 = new Bundle();
                        parame2.putInt("limit", 5000);
                        new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/me/invitable_friends",
                                parame2,
                                HttpMethod.GET,
                                callback
                        ).executeAsync();
                    }
                }, true, Permission.USER_FRDS);
            }
        };
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                i(TAG, "queryFriendList callback");
                Bundle parame = new Bundle();
                parame.putInt("limit", 5000);
                parame.putString("fields", "id,name,picture.height(200).width(200)");

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/friends",
                        parame,
                        HttpMethod.GET,
                        cb
                ).executeAsync();
            }
        }, true, Permission.USER_FRDS);
    }


    @Override
    public void queryFriendListInGame() {
        i(TAG, "queryFriendListInGame");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                i(TAG, "queryFriendListInGame onCompleted: " + response);

                friInGameList = new ArrayList<AccountInfo>();
                if (response != null) {
                    JSONObject object = response.getJSONObject();
                    if (object != null && object.length() > 0) {
                        try {
                            JSONArray array = object.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i ++) {
                                    JSONObject ob = array.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    info.setAccountId(ob.getString("id"));
                                    info.setNickname(ob.getString("name"));
                                    info.setInGame(true);
                                    JSONObject picJObj = ob.getJSONObject("picture");
                                    if (picJObj != null) {
                                        JSONObject picDataJObj = picJObj.getJSONObject("data");
                                        if (picDataJObj != null) {
                                            info.setIcon(picDataJObj.getString("url"));
                                        }
                                    }

                                    friInGameList.add(info);
                                }

                                i(TAG, "queryFriendListInGame, count=" + array.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                queryFriendListInGameFinished(friInGameList);
            }
        };
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                i(TAG, "queryFriendListInGame callback");
                Bundle parame = new Bundle();
                parame.putString("fields", "id,name,picture.height(200).width(200)");
                parame.putInt("limit", 5000);

                String queryUid = SdkMgr.getInst().getPropStr("QUERY_FB_UID");

                GraphRequest request;
                if (TextUtils.isEmpty(queryUid)) {
                    request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/me/friends",
                            parame,
                            HttpMethod.GET,
                            cb
                    );
                } else {
                    request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + queryUid + "/friends",
                            parame,
                            HttpMethod.GET,
                            cb
                    );
                }

                request.executeAsync();
            }
        }, true, Permission.USER_FRDS);
    }

    /**
     * Needs a publish login with publish_video, then stores the token as FACEBOOK_TOKEN and
     * creates a public live video for the user. The stream URLs from the response are stored on
     * SdkMgr, and the share succeeds only when both come back non-empty.
     */
    private void getRtmp(final ShareInfo shareInfo) {
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                SdkMgr.getInst().setPropStr("FACEBOOK_TOKEN", res.getAccessToken().getToken());

                Bundle parameters = new Bundle();

                String description = shareInfo.getDesc();
                // The description falls back to the share text, and is left out when both are
                // empty.
                if (TextUtils.isEmpty(description)) {
                    description = shareInfo.getText();
                }
                if (!TextUtils.isEmpty(description)) {
                    parameters.putString("description", description);
                }

                String title = shareInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    parameters.putString("title", title);
                }

                // Sends the privacy setting as a JSON string, making the live video visible to
                // everyone.
                parameters.putString("privacy", "{\"value\":\"EVERYONE\"}");

                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + res.getAccessToken().getUserId()
                                + "/live_videos",
                        parameters,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                i(TAG, "/live_videos: " + response);

                                String streamUrl = null;
                                JSONObject object = null;
                                String secureUrl = null;

                                // optString gives an empty string for a missing key, so a response
                                // without URLs stores empty values and the check below fails.
                                if (response != null && (object = response.getJSONObject()) != null) {
                                    streamUrl = object.optString("stream_url");
                                    secureUrl = object.optString("secure_stream_url");

                                    SdkMgr.getInst().setPropStr("FACEBOOK_STREAM_URL", streamUrl);
                                    SdkMgr.getInst().setPropStr("FACEBOOK_SECURE_STREAM_URL", secureUrl);
                                }

                                boolean getUrlOK = !(TextUtils.isEmpty(streamUrl) || TextUtils.isEmpty(secureUrl));
                                shareFinished(getUrlOK);
                            }
                        }
                );

                request.executeAsync();
            }
        }, false, Permission.PUBLISH_VIDEO);
    }

    /**
     * Logs out and clears the stored token and both stream URLs, then reports the share as
     * successful.
     */
    private void clearToken() {
        LoginManager.getInstance().logOut();
        SdkMgr.getInst().setPropStr("FACEBOOK_TOKEN", null);
        SdkMgr.getInst().setPropStr("FACEBOOK_STREAM_URL", null);
        SdkMgr.getInst().setPropStr("FACEBOOK_SECURE_STREAM_URL", null);
        shareFinished(true);
    }

    /**
     * Opens the Facebook game-request dialog. The message falls back from text to description to
     * title, and both title and message must be non-empty. For example, title "Join" with empty
     * text and description uses "Join" as the message; an empty title fails at once.
     */
    private void gameReq(final ShareInfo shareInfo) {
        d(TAG, "gameReq");

        GameRequestDialog games = new GameRequestDialog((Activity) myCtx);
        // The dialog result reaches this callback through callbackManager and sdkOnActivityResult.
        games.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                d(TAG, "gameReq - onSuccess: " + result);
                shareFinished(true);
            }

            @Override
            public void onCancel() {
                d(TAG, "gameReq - onCancel");
                shareFinished(false);
            }

            @Override
            public void onError(FacebookException error) {
                d(TAG, "gameReq - onError: " + error);

                shareFinished(false);
            }
        });

        String title = shareInfo.getTitle();
        String message = shareInfo.getText();

        if (TextUtils.isEmpty(message)) {
            message = shareInfo.getDesc();
        }
        if (TextUtils.isEmpty(message)) {
            w(TAG, "invalid text or invalid desc");
            message = shareInfo.getTitle();
        }

        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(title)) {
            e(TAG, "invalid title(please do shareInfo.setTitle()), share finished as error");
            shareFinished(false);
            return;
        }


        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();

        games.show(content);
    }

    /**
     * After a read login with user_likes, it requests /me/likes and passes a JSON string holding
     * methodId and the returned data array to extendFuncCall. If the response has no JSON body or
     * data array, the exception is caught and only methodId is sent.
     */
    private void getUserLikes(final String methodId) {
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult res) {
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/likes",
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                i("TAG", "/me/likes response: " + response);

                                JSONObject object = new JSONObject();
                                try {
                                    // putOpt skips null values, so a null methodId leaves that key
                                    // out.
                                    object.putOpt("methodId", methodId);
                                    object.putOpt("data", response.getJSONObject().getJSONArray("data"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                extendFuncCall(object.toString());
                            }
                        }
                );

                request.executeAsync();
            }
        }, true, Permission.USER_LIKES);
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(" + 3 + ")";
    }

    @Override
    public void extendFunc(String param) {
        i(TAG, "extend: " + param);

        try {
            JSONObject object = new JSONObject(param);

            String methodId = object.optString("methodId");
            if ("getFacebookLike".equalsIgnoreCase(methodId)
                    || "getFacebookLikes".equalsIgnoreCase(methodId)
                    ) {
                getUserLikes(methodId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
