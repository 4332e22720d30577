/*
 * Adapts Google Sign-In and the Play Games leaderboards and achievements to the SdkBase contract.
 * init builds one GoogleApiClient carrying the games and sign-in APIs. login connects it, tries a
 * silent sign-in, falls back to the sign-in activity, and publishes the account through SdkMgr
 * string properties before loginDone. Each leaderboard or achievement request becomes a
 * GameTaskConnectCallback that checkStatus runs at once, runs after an account check, or queues
 * until onConnected drains it. Fields such as mRc, mShouldRetry, mForceReconnect and mCachedId
 * carry a request's state into the later connection-failure or activity-result callback, so the
 * host Activity must forward its results to sdkOnActivityResult.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkGoogle extends SdkBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * 供联运SDK平台区分渠道使用
	 */
	private static final String CHANNEL_ID = "google";

	/**
	 * 当前接入SDK版本号
	 */
	private static final String SDK_VERSION = "15.0.1";

	private static final String TAG = "SdkGoogle";

	// These tags help us track which 'action' is expected when an activity
	// for result is started
	private static final int RC_SIGN_IN = 9001;
    /**
     * The UPDATE and DISPLAY codes also become mRc in checkStatus, so a sign-in or resolution
     * started for a request returns under that request's code. RC_LEADERBOARD and RC_ACHIEVEMENT
     * are used for the games UI screens themselves.
     */
    private static final int RC_LEADERBOARD = 9002;
	private static final int RC_LEADERBOARD_UPDATE = 9003;
	private static final int RC_LEADERBOARD_DISPLAY = 9004;
    private static final int RC_ACHIEVEMENT = 9005;
	private static final int RC_ACHIEVEMENT_UPDATE = 9006;
    private static final int RC_ACHIEVEMENT_DISPLAY = 9007;

	// Client used to sign in with Google APIs
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Request code of the latest checkStatus call, reused by startResolutionForResult and
	 * doIntentLogin so that the result is routed back to the right case in sdkOnActivityResult.
	 */
	private int mRc = 0;
	/**
	 * True on a first attempt and false on its retry, so a failed display is retried at most once;
	 * a connection resolution is only started while it is true.
	 */
	private boolean mShouldRetry = true;
	/**
	 * Makes the next checkStatus skip its connected shortcuts and disconnect before connecting;
	 * checkStatus clears it on exit, so it affects exactly one call.
	 */
	private boolean mForceReconnect = false;
	/**
	 * Leaderboard id of the latest displayLeaderboard, reused to reopen that board when an
	 * activity result arrives.
	 */
	private String mCachedId;
	/**
	 * Time of the public display call. A reconnect-required result within 1200 ms forces one
	 * retry: a call at t=0 and a result at t=800 gives 800 < 1200 and retries, while a result at
	 * t=1500 does not.
	 */
	private long preExeTime = 0;
	/**
	 * True while a sign-in activity launched here is open, so checkAccount does not launch a
	 * second one; any activity result clears it.
	 */
	private boolean mInIntent = false;
	/**
	 * Tasks that wait for an interactive sign-in, keyed by their cachedCode and run or dropped in
	 * executeAndClearTaskList.
	 */
	private SparseArray<LinkedList<GameTaskConnectCallback>> mIntentTaskMap = new SparseArray<>();
	/**
	 * Set by login and cleared by doGameSilentLogin; tells the connection callbacks whether the
	 * current connect belongs to the login flow.
	 */
	private AtomicBoolean mHasLoginReq = new AtomicBoolean(false);

	/**
	 * Tasks that wait for the client to connect. Access is synchronized on the list because
	 * worker-thread tasks add to it while onConnected drains it.
	 */
	private List<GameTaskConnectCallback> mCallbackList = new LinkedList<>();
	/**
	 * Handler on a dedicated HandlerThread; update requests are posted here with the request code
	 * as message.what.
	 */
	private Handler mWorker;

	/**
	 * Holds the SDK only weakly, so queued messages do not keep it reachable; once it has been
	 * collected, messages are dropped.
	 */
	private static final class WorkerHandler extends Handler {
		private WeakReference<SdkGoogle> mRef;

		WorkerHandler(final Looper looper, final SdkGoogle ref) {
			super(looper);

			mRef = new WeakReference<>(ref);
		}

		@Override
		public void handleMessage(final Message message) {
			final SdkGoogle google = mRef.get();
			if (null != google) {
				google.checkStatus((GameTaskConnectCallback) message.obj, message.what);
			}
		}

	}

	/**
	 * Looks a string resource up by name in the host package. A missing name gives id 0, for which
	 * Resources.getString throws NotFoundException.
	 */
	private String getString(String res){
    	int resId = myCtx.getResources().getIdentifier(res, "string", myCtx.getPackageName());
    	return myCtx.getString(resId);
	}

	public SdkGoogle(Context ctx) {
		super(ctx);
		UniSdkUtils.i(TAG, "SdkGoogle constructed");

		final HandlerThread thread = new HandlerThread(TAG);
		// getLooper returns null for a thread that was never started, so start must come first.
		thread.start();

		mWorker = new WorkerHandler(thread.getLooper(), this);
	}

	@Override
	public void onConnected(Bundle bundle) {
		UniSdkUtils.d(TAG, "onConnected");
		UniSdkUtils.d(TAG, "connectionHint=" + bundle);

		if (mHasLoginReq.get()) {
			doGameSilentLogin(true);
		}

		doGameTask();
	}

	@Override
	public void onConnectionSuspended(int i) {
		UniSdkUtils.w(TAG, "onConnectionSuspended, i=" + i);
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			UniSdkUtils.d(TAG, "onConnectionSuspended");
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		UniSdkUtils.e(TAG, "onConnectionFailed: " + connectionResult);

		// During login, any connection failure ends the login as failed instead of starting a
		// resolution. Otherwise the resolution returns under mRc, so the request that caused the
		// connect is picked up again.
		if (mHasLoginReq.get()) {
			doGameSilentLogin(false);
		} else if (connectionResult.hasResolution() && mShouldRetry) {
			try {
				connectionResult.startResolutionForResult((Activity) myCtx, mRc);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		UniSdkUtils.i(TAG, "sdkOnActivityResult");
		UniSdkUtils.d(TAG, "requestCode=" + requestCode);
		UniSdkUtils.d(TAG, "resultCode=" + resultCode);
		// Cleared for every result, not only for sign-in results, so a later checkAccount may
		// launch the sign-in again.
		mInIntent = false;
		switch (requestCode) {
			case RC_SIGN_IN:
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				handleSignInResult(result);
				break;
            case RC_LEADERBOARD:
                // 10001: reconnect required
                if (10001 == resultCode && 1200 > (System.currentTimeMillis() - preExeTime)) {
                    mForceReconnect = true;
                    displayLeaderboard(mCachedId, true);
                }
                break;
			// Arrives after a sign-in or resolution started by checkStatus; any result except
			// cancel reopens the cached leaderboard with retry disabled.
			case RC_LEADERBOARD_DISPLAY:
				if (resultCode != Activity.RESULT_CANCELED) {
					displayLeaderboard(mCachedId, false);
				}
				break;
			case RC_LEADERBOARD_UPDATE:
			case RC_ACHIEVEMENT_UPDATE:
				executeAndClearTaskList(requestCode, resultCode);
				break;
            case RC_ACHIEVEMENT:
                if (10001 == resultCode && 1200 > (System.currentTimeMillis() - preExeTime)) {
                    mForceReconnect = true;
                    displayAchievement(true);
                }
                break;
            case RC_ACHIEVEMENT_DISPLAY:
                if (resultCode != Activity.RESULT_CANCELED) {
                    displayAchievement(false);
                }
                break;
		}
	}

	/**
	 * Non-cancel with parked tasks runs each one in order and empties the list. Cancel drops the
	 * tasks and reports a single failure for the code: two parked rank updates and a cancel give
	 * one updateRankFinished(false). Non-cancel with no tasks does nothing.
	 */
	private void executeAndClearTaskList(final int rc, final int resultCode) {
		List<GameTaskConnectCallback> taskList = mIntentTaskMap.get(rc);
		if (taskList != null && !taskList.isEmpty() && Activity.RESULT_CANCELED != resultCode) {
			for (GameTaskConnectCallback task : taskList) {
				task.onDone();
			}
			taskList.clear();
		} else if (Activity.RESULT_CANCELED == resultCode) {
			if (taskList != null) {
				taskList.clear();
			}
			switch (rc) {
			case RC_LEADERBOARD_UPDATE:
				updateRankFinished(false);
				break;
			case RC_ACHIEVEMENT_UPDATE:
				updateAchievementFinished(false);
				break;
			}
		}
	}

	/**
	 * Only configures the client and does not connect it. finishInit(0) is reached even when the
	 * app id check fails, because that check only logs and shows a toast.
	 */
	public void init(OnFinishInitListener listener) {
		UniSdkUtils.i(TAG, "init");
		setFeature("FEATURE_HAS_LOGOUT", true);
		setFeature("FEATURE_HAS_GOOGLEGAMESERVICE", true);

        setFeature("FEATURE_HAS_RANK", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", true);

		String serverClientId = getString("google_web_app_client_id");
		UniSdkUtils.d(TAG, "google_web_app_client_id="+serverClientId);

		// True only when the manager's active channel is this one; only then are an ID token and a
		// server auth code requested.
		boolean isGamePc = SdkMgr.getInst().getChannel().equals(getChannel());

		// Configure sign-in to request the games scope, email address and basic profile.
        GoogleSignInOptions.Builder signInOptions = new GoogleSignInOptions
									.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
									.requestProfile()
									.requestEmail()
									.requestScopes(Games.SCOPE_GAMES, new Scope("profile"));

		// A client id of "0" is treated the same as an empty one.
		if (!TextUtils.isEmpty(serverClientId) && !"0".equals(serverClientId) && isGamePc) {
			signInOptions.requestIdToken(serverClientId).requestServerAuthCode(serverClientId);
		}

		GoogleSignInOptions gso = signInOptions.build();

		// Build GoogleApiClient with access to games
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(myCtx);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
		builder.addApi(Games.API);
		builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
		mGoogleApiClient = builder.build();

		String appId = getString("google_sc_app_id");
		UniSdkUtils.i(TAG, "google_sc_app_id="+appId);
		// The id is parsed only to validate it. A parse failure leaves 0, which triggers the
		// error.
		long lAppId = 0;
		try{
			lAppId = Long.parseLong(appId);
		}catch (Exception e){}
		if(0 == lAppId){
			UniSdkUtils.e(TAG, "google_app_id must be a long integer, please do modify Unipack settings");
            Toast.makeText(myCtx, "ERROR: google_app_id must be a long integer", Toast.LENGTH_LONG).show();
		}
		listener.finishInit(0);
	}
	
	/**
	 * If the client is connected, the silent sign-in runs at once. If it is connecting, the flag
	 * lets onConnected or onConnectionFailed finish the login. Without a client, because init has
	 * not run, the login ends with loginDone(6).
	 */
	public void login() {
		UniSdkUtils.i(TAG, "login");
		if (mGoogleApiClient != null) {
			mHasLoginReq.set(true);
			if (!mGoogleApiClient.isConnected()) {
				if (!mGoogleApiClient.isConnecting()) {
					try {
						mGoogleApiClient.connect(2);
					} catch (Exception e) {
						e.printStackTrace();
						doGameSilentLogin(false);
					}
				}
			} else {
				doGameSilentLogin(true);
			}
		} else {
			loginDone(6);
		}
	}

	/**
	 * Clears the login flag first, so connects made later for game tasks do not re-enter the
	 * login. The silent sign-in either finishes the login or falls back to the sign-in activity
	 * under RC_SIGN_IN.
	 */
	private void doGameSilentLogin(boolean isSuccess) {
		UniSdkUtils.d(TAG, "doGameSilentLogin: " + isSuccess);
		mHasLoginReq.set(false);
		if (isSuccess) {
			OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult result) {
                    UniSdkUtils.d(TAG, "onResult: " + result);
                    UniSdkUtils.d(TAG, "isSuccess:"+result.isSuccess());
					UniSdkUtils.d(TAG, "Status:"+result.getStatus());
					UniSdkUtils.d(TAG, "SignInAccount:"+result.getSignInAccount());

					GoogleSignInAccount signInAccount = result.getSignInAccount();
					if (result.isSuccess() && signInAccount != null) {
						handleSignInResult(result);
					} else {
						// Do Intent Sign In
						doIntentLogin();
					}
                }
            });
		} else {
			resetCommonProp();
			loginDone(10);
		}
	}

	private void doIntentLogin() {
		doIntentLogin(RC_SIGN_IN);
	}

	/**
	 * The flag is set before the launch. myCtx must be an Activity, or the cast throws.
	 */
	private void doIntentLogin(int rc) {
		mInIntent = true;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		((Activity) myCtx).startActivityForResult(signInIntent, rc);
	}

	/**
	 * SESSION receives the server auth code, which init only requests under its client-id and
	 * channel condition. A failure clears the common properties before reporting.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		UniSdkUtils.d(TAG, "onResult: " + result);
		UniSdkUtils.d(TAG, "isSuccess:"+result.isSuccess());
		UniSdkUtils.d(TAG, "Status:"+result.getStatus());
		UniSdkUtils.d(TAG, "SignInAccount:"+result.getSignInAccount());

		GoogleSignInAccount signInAccount = result.getSignInAccount();
		if (result.isSuccess() && signInAccount != null) {
        	SdkMgr.getInst().setPropStr("UIN", signInAccount.getId());
        	SdkMgr.getInst().setPropStr("SESSION", signInAccount.getServerAuthCode());
        	SdkMgr.getInst().setPropStr("USER_ID", signInAccount.getId());
        	SdkMgr.getInst().setPropStr("USR_NAME", signInAccount.getDisplayName());
        	SdkMgr.getInst().setPropStr("UEMAIL", signInAccount.getEmail());
			setLoginStat(1);
			loginDone(0);
		} else {
			resetCommonProp();
			loginDone(10);
		}
	}

	/**
	 * "not_login" is returned as a sentinel string while no login is recorded.
	 */
	public String getLoginSession() {
		if(hasLogin()){
			return getPropStr("SESSION");
		}else{
			return "not_login";
		}
	}

	public String getLoginUid() {
		if(hasLogin()){
			return getPropStr("UIN");
		}else{
			return "";
		}
	}

	public String getChannel() {
		return CHANNEL_ID;
	}

	public String getSDKVersion()
	{
		return SDK_VERSION;
	}

	public String getUniSDKVersion() {
		return getSDKVersion();
	}
	
	/**
	 * Delegates to whichever SDK the key iterator of sdkInstMap yields first. A null or empty map
	 * fails the order with status 3 and reports it at once.
	 */
	public void checkOrder(OrderInfo order) {
		UniSdkUtils.i(TAG, "checkOrder");
		if ((sdkInstMap == null) || (sdkInstMap.size() < 1)) {
			UniSdkUtils.e(TAG, "sdkInstMap为空或size()小于1");
			order.setOrderStatus(3);
			order.setOrderErrReason("sdkInstMap为空或size()小于1");
			checkOrderDone(order);
			return;
		}
		Iterator<String> it = sdkInstMap.keySet().iterator();
		String sdkName;
		sdkName = it.next();
		SdkBase sdk = sdkInstMap.get(sdkName);
		sdk.checkOrder(order);
	}
	
	/**
	 * With no client, nothing is signed out and logoutDone is not called.
	 */
	public void logout() {
		UniSdkUtils.i(TAG, "logout");
		if (mGoogleApiClient != null) {
			Games.signOut(mGoogleApiClient);
			Auth.GoogleSignInApi.signOut(mGoogleApiClient);
			resetCommonProp();
			logoutDone(0);
		}
	}

	public void openManager() {}

	public void upLoadUserInfo() {}
	
	public void share(ShareInfo shareInfo) {}

    public void exit() {
        super.exit();
	}

	public void updateRank(String id, double score) {
		updateRank(id, score, true);
	}

	/**
	 * Runs on the worker thread through WorkerHandler; cachedCode is the key under which the task
	 * is parked if a sign-in is needed.
	 */
	private void updateRank(final String id, final double score, boolean shouldRetry) {
		UniSdkUtils.i(TAG, "updateRank");
        UniSdkUtils.d(TAG, "id="+id);
        UniSdkUtils.d(TAG, "score="+score);
		mShouldRetry = shouldRetry;

		GameTaskConnectCallback task = new GameTaskConnectCallback() {
			@Override
			public void onDone() {
				// If the games API is not connected when the task runs, it does nothing and
				// reports no result.
				if (mGoogleApiClient.hasConnectedApi(Games.API)) {
					try {
						// The score is truncated toward zero: 12.9 becomes 12.
						Games.Leaderboards.submitScore(mGoogleApiClient, id, (long) score);
						updateRankFinished(true);
					} catch (Throwable ex) {
						ex.printStackTrace();
						UniSdkUtils.e(TAG, "error happened");
						updateRankFinished(false);
					}
				}
			}
		};
		task.cachedId = id;
		task.mCachedScore = score;
		task.cachedCode = RC_LEADERBOARD_UPDATE;
		Message.obtain(mWorker, RC_LEADERBOARD_UPDATE, task).sendToTarget();
	}
	
	public void displayLeaderboard(String id) {
		// Unlike the update calls, display requests run checkStatus on the caller's thread.
		preExeTime = System.currentTimeMillis();
		displayLeaderboard(id, true);
	}

	private void displayLeaderboard(final String leaderboardId, boolean shouldRetry) {
		UniSdkUtils.i(TAG, "displayLeaderboard, leaderboardId:" + leaderboardId);

		mCachedId = leaderboardId;
		mShouldRetry = shouldRetry;

		GameTaskConnectCallback task = new GameTaskConnectCallback() {
			@Override
			public void onDone() {
				if (mGoogleApiClient.hasConnectedApi(Games.API)) {
					try {
						Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardId);
						((Activity) myCtx).startActivityForResult(intent, RC_LEADERBOARD);
					} catch (Throwable ex) {
						ex.printStackTrace();
						UniSdkUtils.w(TAG, "sth error happened");
						// One retry with a forced reconnect; the retry passes false, so a second
						// failure stops here.
						if (mShouldRetry) {
							mForceReconnect = true;
							displayLeaderboard(leaderboardId, false);
						}
					}
				}
			}
		};
		// Under RC_LEADERBOARD_DISPLAY, a sign-in or resolution that returns without a cancel
		// reopens the board.
		checkStatus(task, RC_LEADERBOARD_DISPLAY);
	}
	
	public void updateAchievement(String achievementId, int step) {
		updateAchievement(achievementId, step, true);
	}

	private void updateAchievement(final String achievenmentId, final int step, boolean shouldRetry) {
		UniSdkUtils.i(TAG, "updateAchievement");
        UniSdkUtils.d(TAG, "achievenmentId=" + achievenmentId);
        UniSdkUtils.d(TAG, "step="+step);

		mShouldRetry = shouldRetry;

		GameTaskConnectCallback task = new GameTaskConnectCallback() {
			@Override
			public void onDone() {
				if (mGoogleApiClient.hasConnectedApi(Games.API)) {
					try {
						// A positive step increments by that amount (3 adds 3 steps); 0 or a
						// negative value unlocks the achievement instead.
						if (step > 0) {
							Games.Achievements.increment(mGoogleApiClient, achievenmentId, step);
						} else {
							Games.Achievements.unlock(mGoogleApiClient, achievenmentId);
						}

						updateAchievementFinished(true);
					} catch (Throwable ex) {
						ex.printStackTrace();
						UniSdkUtils.e(TAG, "error happened");
						updateAchievementFinished(false);
					}
				}
			}
		};
		task.cachedId = achievenmentId;
		task.cachedStep = step;
		task.cachedCode = RC_ACHIEVEMENT_UPDATE;
		Message.obtain(mWorker, RC_ACHIEVEMENT_UPDATE, task).sendToTarget();
	}
	
	public void displayAchievement() {
		preExeTime = System.currentTimeMillis();
		displayAchievement(true);
	}

	/**
	 * Mirrors displayLeaderboard, but carries no id, and its retry after an exception is also
	 * capped by mShouldRetry.
	 */
	private void displayAchievement(boolean shouldRetry) {
		UniSdkUtils.i(TAG, "displayAchievement");

		mShouldRetry = shouldRetry;

		GameTaskConnectCallback task = new GameTaskConnectCallback() {
			@Override
			public void onDone() {
				if (mGoogleApiClient.hasConnectedApi(Games.API)) {
					try {
						Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
						((Activity) myCtx).startActivityForResult(intent, RC_ACHIEVEMENT);
					} catch (Throwable ex) {
						ex.printStackTrace();
						UniSdkUtils.w(TAG, "sth error happened");
						if (mShouldRetry) {
							mForceReconnect = true;
							displayAchievement(false);
						}
					}
				}
			}
		};
		checkStatus(task, RC_ACHIEVEMENT_DISPLAY);
	}
	
	/**
	 * Only logs; no result callback is produced.
	 */
	public void updateEvent(String id, int step) {
		UniSdkUtils.i(TAG, "updateEvent");
        UniSdkUtils.d(TAG, "eventId="+id);
        UniSdkUtils.d(TAG, "incrementAmount="+step);
		UniSdkUtils.e(TAG, "updateEvent not support any more");
    }
	
	public void displayQuests(int[] questSelectors) {
		UniSdkUtils.i(TAG, "displayQuests");
		UniSdkUtils.i(TAG, "questSelectors=" + Arrays.toString(questSelectors));
		UniSdkUtils.e(TAG, "displayQuests not support any more");
		// Reports completion immediately with an empty string, so callers waiting on quests are
		// not left pending.
		onQuestCompleted("");
    }

	/**
	 * Confirms a signed-in account before running tasks. On success with the games API connected,
	 * it runs every task in order. Otherwise it parks each task under its cachedCode and launches
	 * the sign-in with mRc, unless one is already open. An empty array ignores the result, and an
	 * exception from silentSignIn is only logged, so the tasks do not run.
	 */
	private void checkAccount(final GameTaskConnectCallback... callback) {
		try {
			OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(@NonNull GoogleSignInResult result) {
					UniSdkUtils.d(TAG, "checkAccount-onResult: " + result);
					UniSdkUtils.d(TAG, "checkAccount-isSuccess:" + result.isSuccess());
					UniSdkUtils.d(TAG, "checkAccount-Status:" + result.getStatus());
					UniSdkUtils.d(TAG, "checkAccount-SignInAccount:" + result.getSignInAccount());

					if (callback != null && callback.length > 0) {
						GoogleSignInAccount signInAccount = result.getSignInAccount();
						if (result.isSuccess() && signInAccount != null && mGoogleApiClient.hasConnectedApi(Games.API)) {
							for (GameTaskConnectCallback tCallback : callback) {
								tCallback.onDone();
							}
						} else {
							for (GameTaskConnectCallback tCallback : callback) {
								if (mIntentTaskMap.get(tCallback.cachedCode) == null) {
									mIntentTaskMap.put(tCallback.cachedCode, new LinkedList<GameTaskConnectCallback>());
								}
								mIntentTaskMap.get(tCallback.cachedCode).add(tCallback);
							}

							if (!mInIntent) {
								doIntentLogin(mRc);
							}
						}
					}
				}
			});
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
	
	/**
	 * mRc is set first so that any resolution or sign-in started below returns under this
	 * request's code. A null client drops the task. A connected games API runs it directly. A
	 * connected client without the games API checks the account. Anything else, or a forced
	 * reconnect, queues the task for onConnected.
	 */
	private void checkStatus(GameTaskConnectCallback callback, int rc) {
		UniSdkUtils.d(TAG, "checkStatus");
		mRc = rc;

		if (mGoogleApiClient == null) {
			UniSdkUtils.e(TAG, "null mGoogleApiClient");
			return;
		}

		if (mGoogleApiClient.hasConnectedApi(Games.API) && !mForceReconnect) {
			UniSdkUtils.i(TAG, "hasConnected Games.API in checkStatus");
			callback.onDone();
		} else if (mGoogleApiClient.isConnected() && !mForceReconnect) {
			UniSdkUtils.i(TAG, "to checkAccount in checkStatus");
			checkAccount(callback);
		} else {
			UniSdkUtils.d(TAG, "to connect in checkStatus");
			synchronized (mCallbackList) {
				mCallbackList.add(callback);
			}
			// A connect already in progress will drain the queue itself; a forced reconnect
			// disconnects first so onConnected fires again.
			if (!mGoogleApiClient.isConnecting()) {
				if (mForceReconnect) {
					mGoogleApiClient.disconnect();
				}
				mGoogleApiClient.connect(2);
			}
		}

		mForceReconnect = false;
	}
	
	/**
	 * Copies the queue and clears it under the lock, so tasks added while checkAccount runs wait
	 * for the next connect. An empty copy is still passed on.
	 */
	private void doGameTask() {
		GameTaskConnectCallback[] taskArray;
		synchronized (mCallbackList) {
			taskArray = new GameTaskConnectCallback[mCallbackList.size()];
			taskArray = mCallbackList.toArray(taskArray);
			mCallbackList.clear();
		}
		checkAccount(taskArray);
	}

	/**
	 * Non-static, so onDone can reach the client and context. cachedCode keys mIntentTaskMap, and
	 * display tasks leave it at its default 0.
	 */
	abstract class GameTaskConnectCallback implements GameTaskConnectCallbackInterface {
		String cachedId;
		int cachedStep;
		int cachedCode;
		double mCachedScore;
	}

	interface GameTaskConnectCallbackInterface {
		void onDone();
	}
	
}// SdkGoogle
