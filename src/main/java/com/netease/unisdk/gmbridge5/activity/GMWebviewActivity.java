/*
 * Hosts a WebView whose start URL comes from the launching intent. Native back, forward, refresh
 * and close bars sit on top in portrait and on the right in landscape. Navigations pass through
 * shouldOverrideUrlLoading, which sends special "csa/...", "//extend" and "getUserTicket" requests
 * from the launch host to interceptUrl. Native results reach the page through jsCallback as calls
 * to its JavaScript functions. Image picking runs two flows that share the camera path and several
 * flags: page file-chooser requests are answered by uploadResultMessage, and intercepted upload
 * requests are sent by startUpload. Pause, resume, rotation and bar taps are also reported to the
 * page through jsCallback.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.device.BatteryInfo;
import com.netease.unisdk.gmbridge5.device.DeviceInfo;
import com.netease.unisdk.gmbridge5.device.DeviceUtil;
import com.netease.unisdk.gmbridge5.imgupload.IUploadFinishListener;
import com.netease.unisdk.gmbridge5.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.imgupload.UploadInfo;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.provider.GmFileProvider;
import com.netease.unisdk.gmbridge5.receiver.BatteryReceiver;
import com.netease.unisdk.gmbridge5.receiver.IBatteryChangeListener;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.utils.PermissionUtil;
import com.netease.unisdk.gmbridge5.utils.UriUtil;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GMWebviewActivity extends Activity {

    private static final String TAG = "gm_bridge";

    /**
     * Request code for the camera permission request; only this code is handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 327;

    /**
     * Intent extra keys. GM_WEBVIEW_URL carries the page to load and is read again for the host
     * check in shouldOverrideUrlLoading. GM_HASCUTOUT tells onCreate that the display has a
     * cutout.
     */
    public static final String GM_WEBVIEW_URL = "GM_WEBVIEW_URL";
    public static final String GM_HASCUTOUT = "GM_HASCUTOUT";
    /**
     * Set from the callback query parameter of a getUserTicket request. This class only writes it,
     * so the value stays available after the request has been forwarded.
     */
    public static String getUserTicketCallbackFunc;

    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;
    private RelativeLayout mContentView;

    /**
     * Non-null only while a refresh is in progress. The refresh button ignores taps while it is
     * set, and onPageFinished clears it.
     */
    private RotateAnimation mRefreshRotateAnimation;

    private WebView mWebView;

    /**
     * Container for the page's fullscreen video view. The flag makes onConfigurationChanged ignore
     * rotations while the video shows, and the callback is told when the view is dismissed.
     */
    private FrameLayout mFullscreenVideoView;
    private boolean mFullscreenVideoViewShowing;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private I18nInfo mI18n;

    /**
     * Current display size in pixels, refreshed by getScreenSize and showWebView. It decides which
     * bar shows and is the 100% base for csa/set_window_size.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * URL of the last fully loaded page; the scroll offset is saved under this key when navigating
     * away.
     */
    private String mCurPageUrl;
    /**
     * Single battery snapshot from the one-shot receiver. It is null until the first broadcast
     * arrives, then merged into csa/info replies.
     */
    private BatteryInfo mBatteryInfo;

    /**
     * Path the camera writes into. capture sets it, and it is cleared after the result is used in
     * either flow.
     */
    private String mCameraImgPath;

    /**
     * Page file-chooser callbacks: the single-Uri form from openFileChooser and the array form
     * from onShowFileChooser. uploadResultMessage answers whichever is set and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Request codes are split by flow: the plain codes start a native upload, and the _HTML codes
     * return the file to the page's chooser.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    public static final int REQUEST_CODE_PICK_FROM_ALBUM_HTML = 325;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 326;

    private BatteryReceiver mBatteryReceiver;
    private String mRemoteUrl;//图片上传请求的url
    /**
     * Scroll offsets per page URL, saved before leaving a page and replayed with scrollBy when
     * that URL finishes loading again. Only positive offsets are stored, so a zero offset leaves
     * any earlier entry in place; entries stay until onDestroy.
     */
    private Map<String, Integer> mPagescrollXMap = new HashMap<String, Integer>();
    private Map<String, Integer> mPagescrollYMap = new HashMap<String, Integer>();
    /**
     * True while a pick was started by the page's file chooser. It picks the request code and
     * decides whether cancel paths must release the chooser callback with null.
     */
    private boolean mPickImgByHtml;
    /**
     * Set when a cutout is reported below API 28. fitContentView then insets the content with
     * fixed margins instead of using the window cutout mode.
     */
    private boolean mSetContentMarginFlag;

    /**
     * Last created activity, cleared in onDestroy; getInstance returns it or null.
     */
    private static GMWebviewActivity sInstance;

    /**
     * Marks that an option was chosen in the pick dialog, so the dismiss listener does not treat
     * the dismissal as a cancel.
     */
    private boolean mImgPickDialogOnClick;
    /**
     * Set by onPause so that onResume notifies the page only after a real pause.
     */
    private boolean mOnPause;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before any setup so getInstance already works during creation.
        sInstance = this;

        Intent it = getIntent();
        boolean hasCutout = it.getBooleanExtra(GM_HASCUTOUT, false);
        // With a cutout, API 28 and above use the window cutout mode. Older versions lack that
        // attribute, so the flag makes fitContentView add margins instead.
        if (hasCutout) {
            if (Build.VERSION.SDK_INT < 28) {
                mSetContentMarginFlag = true;
            } else {
                mSetContentMarginFlag = false;

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // V2025A 机型强制使用短边模式
                if ("V2025A".equals(android.os.Build.MODEL))
                {
                	// Writing the shared setting forces short-edges mode for this one device
                	// model, and the change also holds for later launches in the same process.
                	GmSettings.CUTOUT_MODE_SHORT_EDGES = 1;
                }
                // A nonzero setting lets content extend into the cutout on the short edges; zero
                // keeps content out of the cutout area.
                if (GmSettings.CUTOUT_MODE_SHORT_EDGES != 0) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                } else {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }
                getWindow().setAttributes(lp);
            }
        } else {
            mSetContentMarginFlag = false;
        }
        NgLog.d(TAG, "SetContentMarginFlag = " + mSetContentMarginFlag);

        //按配置设定屏幕方向
        NgLog.d(TAG, "GmSettings.ORIENTATION = " + GmSettings.ORIENTATION);
        // The GMWebviewActivityEx subclass leaves orientation alone here, as it does in every
        // other orientation branch of this class.
        if (!(this instanceof GMWebviewActivityEx)) {
            setScreenOrientation();
        }

        // Loaded before the layout so that dialogs and toasts can prefer its localized texts. When
        // it is null, resource strings are used instead.
        mI18n = I18nManager.getI18nInfo();
        setContentView(R.layout.uni_gm_web_act);

        mTopNavigationBar = (RelativeLayout) findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = (RelativeLayout) findViewById(R.id.right_navigation_bar);
        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mFullscreenVideoView = (FrameLayout) findViewById(R.id.full_video);

        //创建webView
        initWebView();

        initNavigationView();

        // mScreenWidth and mScreenHeight were set by getScreenSize inside initWebView, so this
        // check must come after it. Wider than tall shows the right bar; anything else shows the
        // top bar.
        if (mScreenWidth > mScreenHeight) {
            showRightNavigationBar();
        } else {
            showTopNavigationBar();
        }

        // Registers a one-shot battery listener; see registerBatteryReceiver.
        registerBatteryReceiver();

        // The helper reports through KeyboardListener. up hides the right bar's close button and
        // down shows it again.
        GMActivityOnGlobalLayoutListener.assistActivity(this, new KeyboardListener() {

            @Override
            public void up() {
                ((ImageView) findViewById(R.id.r_close)).setVisibility(View.GONE);
            }

            @Override
            public void down() {
                ((ImageView) findViewById(R.id.r_close)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the current display metrics. The values change with rotation, so callers read them
     * again after configuration changes.
     */
    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        NgLog.d(TAG, "Screen [%d,%d]", mScreenWidth, mScreenHeight);
    }

    // 将 GmSettings.ORIENTATION 的取值映射为系统屏幕方向
    private void setScreenOrientation() {
        // 1 maps to portrait, 7 to sensor portrait, 2 to landscape, 4 to sensor, 5 to sensor
        // landscape, 3 to reverse portrait and 6 to reverse landscape. Any other value, such as 0,
        // leaves the requested orientation unchanged.
        if (1 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (7 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (2 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (4 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (5 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (3 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (6 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * Returns null before the first onCreate and after onDestroy.
     */
    public static GMWebviewActivity getInstance() {
        return sInstance;
    }

    /**
     * Both bars are wired the same way so that either one can be shown.
     */
    private void initNavigationView() {
        ImageView t_close = (ImageView) findViewById(R.id.t_close);
        ImageView t_back = (ImageView) findViewById(R.id.t_back);
        ImageView t_forward = (ImageView) findViewById(R.id.t_forward);
        ImageView t_refresh = (ImageView) findViewById(R.id.t_refresh);
        initNavigationItem(t_close, t_back, t_forward, t_refresh);

        ImageView r_close = (ImageView) findViewById(R.id.r_close);
        ImageView r_back = (ImageView) findViewById(R.id.r_back);
        ImageView r_forward = (ImageView) findViewById(R.id.r_forward);
        ImageView r_refresh = (ImageView) findViewById(R.id.r_refresh);
        initNavigationItem(r_close, r_back, r_forward, r_refresh);
    }

    /**
     * Any of these views may be absent from the layout; a null view is skipped.
     */
    private void initNavigationItem(ImageView close, ImageView back, ImageView forward, final ImageView refreshIv) {
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is notified first. The 100 ms delay before finish gives that
                    // JavaScript call time to run.
                    GMWebviewActivity.this.jsCallback("", "gmbridge_close");
                    //延迟退出，让js有机会接收通知
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GMWebviewActivity.this.finish();
                        }
                    }, 100);
                }
            });
        }

        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page hears gmbridge_back even when there is no history to go back to;
                    // forward behaves the same way.
                    GMWebviewActivity.this.jsCallback("", "gmbridge_back");
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }

        if (forward != null) {
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMWebviewActivity.this.jsCallback("", "gmbridge_forward");
                    if (mWebView != null && mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
            });
        }

        if (refreshIv != null) {
            refreshIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a refresh is dropped, so neither the reload nor the animation
                    // restarts.
                    if (mRefreshRotateAnimation != null)//正在刷新，不要打扰我
                    {
                        return;
                    }

                    GMWebviewActivity.this.jsCallback("", "gmbridge_refresh");
                    // One full turn around the icon centre in 1000 ms. The end listener restarts
                    // it while the field is non-null, so the icon keeps spinning until
                    // onPageFinished clears the field.
                    mRefreshRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {
                            if (mRefreshRotateAnimation != null)// 刷新时间已到，但刷新还未结束，继续转圈圈
                            {
                                refreshIv.startAnimation(mRefreshRotateAnimation);
                            }
                        }
                    });
                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);

                    if (mWebView != null) {
                        // The reload leads to onPageFinished, which stops the spinner.
                        mWebView.reload();
                    }
                }
            });
        }
    }

    private void showTopNavigationBar() {
        mTopNavigationBar.setVisibility(View.VISIBLE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used while fullscreen video shows; showWebView brings the correct bar back afterwards.
     */
    private void hideNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void registerBatteryReceiver() {
        // Any old receiver is removed first, so repeated calls never leave two registered.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        // The listener unregisters the receiver on its first delivery, so mBatteryInfo is a single
        // snapshot rather than a live value. Battery-changed is a sticky broadcast, so registering
        // usually delivers the current state at once.
        mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            @Override
            public void onBatteryChanged(BatteryInfo info) {
                if (mBatteryReceiver != null) {
                    unregisterReceiver(mBatteryReceiver);
                    mBatteryReceiver = null;
                }

                NgLog.d(TAG, info.toString());
                mBatteryInfo = info;
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(mBatteryReceiver, filter);
    }

    //创建webView
    @SuppressLint({ "JavascriptInterface", "deprecation", "NewApi"
    })
    private void initWebView() {
        // fitContentView runs here, so mSetContentMarginFlag must already be set when initWebView
        // is called.
        mWebView = (WebView) findViewById(R.id.web);
        //挖孔屏处理
        fitContentView();

        //修改UserAgent
        String userAgent = mWebView.getSettings().getUserAgentString();
        NgLog.d(TAG, "UserAgent : " + userAgent);

        // This marker is always appended. When MODIFY_USERAGENT is nonzero, a channel tag follows;
        // for channel "abc" the agent ends in " getUserTicket/1 unisdkloginchannel/abc".
        mWebView.getSettings().setUserAgentString(userAgent + " getUserTicket/1");
        userAgent = mWebView.getSettings().getUserAgentString();
        NgLog.d(TAG, "UserAgent1 : " + userAgent);
        if (GmSettings.MODIFY_USERAGENT != 0) {
            userAgent = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(userAgent + " unisdkloginchannel/" + GmSettings.USERAGENT_CHANNEL);
            userAgent = mWebView.getSettings().getUserAgentString();
            NgLog.d(TAG, "UserAgent2 : " + userAgent);
        }

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //调用系统浏览器下载
                NgLog.d(TAG, "onDownloadStart : " + url);
                NgLog.d(TAG, "userAgent : " + userAgent);
                NgLog.d(TAG, "contentDisposition : " + contentDisposition);
                NgLog.d(TAG, "mimetype : " + mimetype);
                NgLog.d(TAG, "contentLength : " + contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        });

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so older versions skip it. Where
        // it applies, media may start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        mWebView.getSettings().setSupportZoom(true);//支持缩放
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setBuiltInZoomControls(false);//缩放按钮
        mWebView.getSettings().setLightTouchEnabled(true);//轻击
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The mixed-content setting exists from API 21; older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NgLog.d(TAG, "onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                //网页加载进度
                if (mWebView.getProgress() < 100) {
                    // Calls made before progress reaches 100% stop here; only the call at full
                    // progress runs the steps below.
                    return;
                }

                NgLog.d(TAG, "onPageFinished : " + url);

                // Stops the refresh spinner. Setting the field to null also ends the restart loop
                // in its listener.
                if (mRefreshRotateAnimation != null) {
                    mRefreshRotateAnimation.cancel();
                    mRefreshRotateAnimation = null;
                }

                // Recorded so the next navigation away can file its scroll offset under this URL.
                mCurPageUrl = url;

                // Restores the offsets saved in shouldOverrideUrlLoading when this page was left
                // earlier.
                if (mPagescrollXMap.containsKey(url)) {
                    int x = mPagescrollXMap.get(url);
                    if (x > 0) {
                        NgLog.d(TAG, "scrollBy [%d,0]", x);
                        mWebView.scrollBy(x, 0);
                    }
                }

                if (mPagescrollYMap.containsKey(url)) {
                    int y = mPagescrollYMap.get(url);
                    if (y > 0) {
                        NgLog.d(TAG, "scrollBy [0,%d]", y);
                        mWebView.scrollBy(0, y);
                    }
                }

                // The back and forward icons are updated only once the page has fully loaded.
                refreshNavigationBar();

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                NgLog.d(TAG, "shouldOverrideUrlLoading url >> %s", url);

                if (url.contains("cc://")) {
                    if (!isApplicationAvilible("com.netease.cc")) {
                        return false;
                    }

                    try {
                        if (url.contains("action=cc://")) {
                            url = UriUtil.getQueryParameter(url, "action");
                        }

                        NgLog.d(TAG, "cc action = " + url);

                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mIntent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open cc Exception : " + e.getMessage());
                    }
                    // true is returned even when starting the activity failed, so the WebView
                    // never loads the link.
                    return true;
                }

                // App-link URLs are always handed to an external activity and never loaded in
                // place.
                if (url.contains("neteasegl://applinks")) {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mIntent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open dashen Exception : " + e.getMessage());
                    }
                    return true;
                }

                // 只为客服页所在站点的页面服务，链接打开的其他站点页面不能调用 bridge
                String pageHost = Uri.parse(String.valueOf(view.getUrl())).getHost();
                // Compares the host of the page now shown with the host of the launch URL.
                // String.valueOf turns a null into "null", which has no host, so interception is
                // then off. Only on a match is interceptUrl consulted, so its side effects happen
                // only for same-host pages.
                boolean intercept = pageHost != null && pageHost.equals(Uri.parse(String.valueOf(getIntent().getStringExtra(GM_WEBVIEW_URL))).getHost())
                        && GMWebviewActivity.this.interceptUrl(url);
                if (intercept) {
                    return true;
                }

                // Leaving the page, so its scroll position is saved under mCurPageUrl for when
                // that URL finishes loading later.
                if (!url.equals(mCurPageUrl)) {
                    int x = mWebView.getScrollX();
                    if (x > 0) {
                        mPagescrollXMap.put(mCurPageUrl, x);
                    }

                    int y = mWebView.getScrollY();
                    if (y > 0) {
                        mPagescrollYMap.put(mCurPageUrl, y);
                    }
                }

                // false lets the WebView load the URL itself.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                NgLog.d(TAG, " onShowCustomView");

                // The WebView is hidden and the video view is shown in its place. The callback is
                // kept so that showWebView can report the exit.
                mWebView.setVisibility(View.GONE);
                mFullscreenVideoView.setVisibility(View.VISIBLE);
                mFullscreenVideoView.addView(view);
                mCustomViewCallback = callback;

                GMWebviewActivity.this.hideNavigationBar();

                // Makes onConfigurationChanged skip its bar and margin work while the video
                // rotates.
                mFullscreenVideoViewShowing = true;

                // After 500 ms the video may follow the sensor; the subclass keeps its
                // orientation.
                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    //延迟切换为随传感器旋转
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 500);
                }
            }

            @Override
            public void onHideCustomView() {
                NgLog.d(TAG, " onHideCustomView");
                // showWebView notifies the stored callback, restores the page and picks the bar
                // for the current size.
                showWebView();

                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    //延迟恢复原屏幕方向
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ORIENTATION is 0 after the page switched to landscape through
                            // csa/set_screen_orientation, and setScreenOrientation maps no value
                            // for 0, so landscape is restored directly.
                            if (0 == GmSettings.ORIENTATION) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setScreenOrientation();
                            }
                        }
                    }, 500);
                }

                // Cleared last, after the view has been restored.
                mFullscreenVideoViewShowing = false;
            }

            // All four entries store the page's callback and open the same dialog. acceptType and
            // capture are only logged, so every request is treated as an image pick.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                NgLog.d(TAG, "openFileChooser");
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                NgLog.d(TAG, "openFileChooser,acceptType : " + acceptType);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                NgLog.d(TAG, "openFileChooser,capture: " + capture);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                NgLog.d(TAG, "onShowFileChooser");
                // Returning true means this activity owns the callback and must answer it once.
                // uploadResultMessage does that, passing null on cancel.
                mUploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;
            }
        });

        Intent it = getIntent();
        String url = it.getStringExtra(GM_WEBVIEW_URL);
        NgLog.d(TAG, "loadUrl : " + url);
        // The page URL comes from the launch intent; the same extra supplies the host checked in
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(url);
    }

    /**
     * Updates the icons of both bars whether they are shown or not, so switching bars on rotation
     * shows the right state. One drawable marks a possible move and another marks an impossible
     * one.
     */
    private void refreshNavigationBar() {
        ImageView t_back = (ImageView) findViewById(R.id.t_back);
        ImageView t_forward = (ImageView) findViewById(R.id.t_forward);

        ImageView r_back = (ImageView) findViewById(R.id.r_back);
        ImageView r_forward = (ImageView) findViewById(R.id.r_forward);

        if (mWebView.canGoBack()) {
            t_back.setImageResource(R.drawable.uni_gm_p_b_s);
            r_back.setImageResource(R.drawable.uni_gm_p_b_s);
        } else {
            t_back.setImageResource(R.drawable.uni_gm_p_b_d);
            r_back.setImageResource(R.drawable.uni_gm_p_b_d);
        }

        if (mWebView.canGoForward()) {
            t_forward.setImageResource(R.drawable.uni_gm_p_q_s);
            r_forward.setImageResource(R.drawable.uni_gm_p_q_s);
        } else {
            t_forward.setImageResource(R.drawable.uni_gm_p_q_d);
            r_forward.setImageResource(R.drawable.uni_gm_p_q_d);
        }
    }

    /**
     * Refreshes mScreenWidth and mScreenHeight on every call, even when no margins are needed,
     * because the bar choice and csa/set_window_size depend on them.
     */
    private void fitContentView() {
        getScreenSize();

        Object lp;
        // Only when the flag is set: 90 px margins go on the long sides, left and right in
        // landscape and top and bottom in portrait. The content view's params are changed in
        // place.
        if (mSetContentMarginFlag) {
            lp = findViewById(R.id.content_view).getLayoutParams();
            if (mScreenWidth > mScreenHeight) {
                ((FrameLayout.LayoutParams) lp).rightMargin = 90;
                ((FrameLayout.LayoutParams) lp).leftMargin = 90;
                ((FrameLayout.LayoutParams) lp).topMargin = 0;
                ((FrameLayout.LayoutParams) lp).bottomMargin = 0;
            } else {
                ((FrameLayout.LayoutParams) lp).topMargin = 90;
                ((FrameLayout.LayoutParams) lp).bottomMargin = 90;
                ((FrameLayout.LayoutParams) lp).rightMargin = 0;
                ((FrameLayout.LayoutParams) lp).leftMargin = 0;
            }
        }
    }

    /**
     * Called when the page leaves fullscreen. The order is: notify the callback, show the WebView,
     * empty and hide the video frame, measure again, then pick the bar.
     */
    private void showWebView() {
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
        }

        mWebView.setVisibility(View.VISIBLE);
        mFullscreenVideoView.removeAllViews();
        mFullscreenVideoView.setVisibility(View.GONE);

        // The screen size may have changed while the video rotated freely, so it is read again
        // here.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        if (mScreenWidth > mScreenHeight) {
            showRightNavigationBar();
        } else {
            showTopNavigationBar();
        }
    }

    //拦截网页发起的特殊请求，返回true表示已处理
    private boolean interceptUrl(String url) {
        // Called only from shouldOverrideUrlLoading for same-host pages. The checks are substring
        // matches in order, so the first matching marker wins.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("csa/upload/image")) {
            // Saved for startUpload, which needs it once the pick returns. mPickImgByHtml stays
            // false here, so the picks use the native upload request codes.
            mRemoteUrl = url;
            //在选择照片之前需要选择——>在这里弹出框进行选择
            showImgPickDialog();
            return true;
        }

        if (url.contains("csa/info")) {
            // The reply goes to the JavaScript function named by the callback parameter;
            // "csa/info?callback=onInfo" calls onInfo with the device JSON.
            String callbackFunc = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "info callback = " + callbackFunc);
            DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo(this);
            // Battery fields are filled only once the one-shot receiver has delivered.
            if (mBatteryInfo != null) {
                deviceInfo.batteryLevel = mBatteryInfo.batteryLevel;
                deviceInfo.batteryStatus = mBatteryInfo.batteryStatus;
            }
            jsCallback(deviceInfo.toJson(), callbackFunc);
            return true;
        }

        if (url.contains("csa/start_record")) {
            return true;
        }

        if (url.contains("csa/stop_record")) {
            return true;
        }

        if (url.contains("csa/cancel_record")) {
            return true;
        }

        if (url.contains("csa/play_record")) {
            return true;
        }

        if (url.contains("csa/stop_play")) {
            return true;
        }

        if (url.contains("csa/set_window_size")) {
            // A missing or unparsable w or h keeps 1, which means full size. Example on a
            // 1080x1920 screen with w=0.5, h=1 and no align: width 540 and height 1920, giving
            // margins of 270 left and right and 0 top and bottom.
            float ratioW = 1;
            try {
                ratioW = Float.valueOf(UriUtil.getQueryParameter(url, "w"));
            } catch (Exception e) {}

            float ratioH = 1;
            try {
                ratioH = Float.valueOf(UriUtil.getQueryParameter(url, "h"));
            } catch (Exception e) {}

            String align = UriUtil.getQueryParameter(url, "align");
            int w = (int) (mScreenWidth * ratioW);
            int h = (int) (mScreenHeight * ratioH);
            updateViewSizeAndPosition(w, h, align);
            return true;
        }

        if (url.contains("csa/play_video")) {
            String link = UriUtil.getQueryParameter(url, "link");
            // The link parameter is opened as video/mp4 by an external player.
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
            return true;
        }

        /*
         * 拓展接口调用
         */
        if (url.contains("//extend")) {// 只判断网页 地址
            NgLog.d(TAG, "extend func");

            //获取到网页请求的 fid 名称（跳过 "//extend/" 共9个字符）
            int queryIndex = url.indexOf("?");
            // "...//extend/openShop?params=..." gives func "openShop". Without a "?", the name
            // runs to the end of the URL.
            String func = url.substring(url.indexOf("//extend") + 9, queryIndex < 0 ? url.length() : queryIndex);
            NgLog.d(TAG, "func : " + func);

            //获取到网页 请求的 数据 params
            Uri uri = Uri.parse(url);
            // getQueryParameter returns the decoded value, or null when the parameter is absent. A
            // null or non-JSON value makes the JSONObject constructor throw, which sends control
            // to the fallback below.
            String params = uri.getQueryParameter("params");
            NgLog.d(TAG, "params : " + params);

            JSONObject json;
            try {
                //首先当做JSON 来处理
                json = new JSONObject(params);
                // methodId is func with a "gm" prefix, e.g. "gmopenShop", and it replaces any
                // methodId already in params.
                json.put("methodId", "gm" + func);

                String jsonStr = json.toString();
                NgLog.d(TAG, "json : " + jsonStr);

                // The call is skipped when there is no SDK instance; the cast needs that instance
                // to be an SdkBase.
                SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                if (sdkBase != null) {
                    sdkBase.extendFuncCall(jsonStr);
                }
            } catch (Exception e) {
                //当做 普通 的 WEB 页面来 处理
                try {
                    json = new JSONObject();

                    json.put("methodId", "gm" + func);

                    // Every query parameter is copied as a string after methodId, so a query key
                    // named methodId replaces it.
                    Set<String> keys = uri.getQueryParameterNames();
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            json.put(key, uri.getQueryParameter(key));
                        }
                    }

                    String jsonStr = json.toString();
                    NgLog.d(TAG, "json : " + jsonStr);

                    SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.extendFuncCall(jsonStr);
                    }
                } catch (Exception e2) {
                    NgLog.e(TAG, "extend func Exception : " + e2.getMessage());
                }
            }

            // Extend requests are always consumed, even when the call failed or there was no SDK
            // instance.
            return true;
        }

        if (url.contains("csa/market")) {
            // The url parameter is opened in an external browsable activity.
            String jumpUrl = UriUtil.getQueryParameter(url, "url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(jumpUrl));
            startActivity(intent);
            return true;
        }

        if (url.contains("csa/set_screen_orientation")) {
            //横竖屏切换
            if (!(this instanceof GMWebviewActivityEx)) {
                // Only the base class acts on the request; the subclass still consumes it.
                String orientation = UriUtil.getQueryParameter(url, "orientation");
                // "1" asks for landscape and acts only when the current setting is portrait (1 or
                // 7); it then records 0, which onHideCustomView treats as landscape. "2" asks for
                // portrait and acts when the setting is not already 1 or 7. Repeating a request
                // that is already in effect does nothing.
                if ("1".equals(orientation)) {//横屏
                    if (1 == GmSettings.ORIENTATION || 7 == GmSettings.ORIENTATION) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        GmSettings.ORIENTATION = 0;
                    }
                } else if ("2".equals(orientation)) {//竖屏
                    if (1 != GmSettings.ORIENTATION && 7 != GmSettings.ORIENTATION) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        GmSettings.ORIENTATION = 1;
                    }
                }
            }
            return true;
        }

        // This check comes after the other markers, so any URL containing "getUserTicket" that
        // matched none of them lands here. Without a callback parameter nothing is sent, but the
        // URL is still consumed.
        if (url.contains("getUserTicket")) {
        	String callbackFunc = UriUtil.getQueryParameter(url, "callback");
        	NgLog.d(TAG, "getUserTicket callback = " + callbackFunc);
        	if (!TextUtils.isEmpty(callbackFunc)) {
        		GMWebviewActivity.getUserTicketCallbackFunc = callbackFunc;

				// The request goes out through the SDK's extend-function path with a fixed
				// methodId and source; any exception is ignored.
				JSONObject js = new JSONObject();
        		try {
					js.put("methodId", "getUserTicket");
					js.put("source", "gmbridge");
					SdkMgr.getInst().ntExtendFunc(js.toString());
				} catch (Exception ex) {
				}
        	}
            return true;
        }

        // Unmatched URLs load normally.
        return false;
    }

    /**
     * True if any installed activity handles the image-capture action; this decides whether the
     * dialog offers the camera option.
     */
    private boolean hasCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //获取照片
    private void showImgPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] items = getResources().getStringArray(R.array.uni_gm_img_pick_dlg_items);

        // Item order matters: index 0 is always the album and index 1 the camera, matching the
        // switch below. Without a camera only index 0 exists.
        CharSequence[] cs;
        if (hasCamera()) {
            cs = new CharSequence[2];
            if (mI18n != null) {
                cs[0] = mI18n.mASButtonTitleLibrary;
                cs[1] = mI18n.mASButtonTitleCamera;
            } else {
                cs[0] = items[0];
                cs[1] = items[1];
            }
        } else {
            cs = new CharSequence[1];
            if (mI18n != null) {
                cs[0] = mI18n.mASButtonTitleLibrary;
            } else {
                cs[0] = items[0];
            }
        }

        builder.setItems(cs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The flag is set before the action so that the dismiss following the
                        // click does not cancel the pick.
                        GMWebviewActivity.this.mImgPickDialogOnClick = true;
                        pick();
                        break;
                    case 1:
                        mImgPickDialogOnClick = true;
                        // If the permission is already granted, capture starts at once. Otherwise
                        // the result arrives in onRequestPermissionsResult, which starts capture
                        // or releases the page callback.
                        if (PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                            capture();
                        } else {
                            //若开启了权限提示，则先弹出说明框，否则直接申请权限
                            if (GmSettings.ENABLE_UNISDK_PERMISSION_TIPS != 0) {
                                showPermissionReasonDialog();
                            } else {
                                ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSIONS_REQUEST_CODE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The dismiss listener exists from API 17. There, a dismissal with no choice, such as a
        // tap outside or back, answers the page's chooser with null so it is not left waiting.
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mPickImgByHtml && !mImgPickDialogOnClick) {
                        uploadResultMessage(null);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog, which takes the dismiss path above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shown when the camera permission was denied and no further prompt can appear; it asks the
     * user to enable the permission in app settings.
     */
    private void showSetPermissionInAppSettingTip() {
        String tips = mI18n != null ? mI18n.mSetPermissionInAppTip : getResources().getString(R.string.uni_gm_permission_tip);
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    private void showPermissionTip() {
        // The GmSettings text wins, and the localized text is used only if it is empty. Nothing
        // shows when both are empty.
        String tips = GmSettings.UNISDK_PERMISSION_TIPS2;
        if (TextUtils.isEmpty(tips)) {//若提示语未设置，则依据SystomLanguage，读取不同提示语
            tips = mI18n != null ? mI18n.mPermissionInAppTip : tips;
        }

        if(!TextUtils.isEmpty(tips)) {
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Explains the camera need before the system prompt. OK starts the request, and Cancel
     * releases a pending page chooser.
     */
    private void showPermissionReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.uni_gm_AppCompat_dialog);

        String message = getResources().getString(R.string.uni_gm_need_camera_permission);
        String clickOk = getResources().getString(R.string.uni_gm_camera_permission_sure);
        String clickCancel = getResources().getString(R.string.uni_gm_camera_permission_cancel);
        if (mI18n != null) {
            message = mI18n.mNeedCameraPermission;
            clickOk = mI18n.mFloatAlertOk;
            clickCancel = mI18n.mFloatAlertCancel;
        }

        // A configured GmSettings tip overrides both the resource message and the localized
        // message.
        message = !TextUtils.isEmpty(GmSettings.UNISDK_PERMISSION_TIPS) ? GmSettings.UNISDK_PERMISSION_TIPS : message;

        builder.setMessage(message).setPositiveButton(clickOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSIONS_REQUEST_CODE);
                    }
                }).setNegativeButton(clickCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPickImgByHtml) {
                            uploadResultMessage(null);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * The camera writes to a fresh path from FileUtil, wrapped by getFileUri. If no URI can be
     * built, the camera is not started.
     */
    private void capture() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraImgPath = FileUtil.getImgSavePath(this);
        NgLog.d(TAG, "mCameraImgPath = " + mCameraImgPath);
        Uri uri = getFileUri(mCameraImgPath);
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The request code records the flow, so onActivityResult knows whether to upload the
            // file or return it to the page.
            startActivityForResult(intent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_CAMERA_HTML : REQUEST_CODE_PICK_FROM_CAMERA);
        }
    }

    private void pick() {
        // Any gallery app that can pick an image may answer; the chosen item comes back as the
        // result intent's data URI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_ALBUM_HTML : REQUEST_CODE_PICK_FROM_ALBUM);
    }

    /**
     * Entry point for page file choosers; it marks the pick as page-driven before the dialog
     * opens.
     */
    private void openImageChooser() {
        mPickImgByHtml = true;
        showImgPickDialog();
    }

    private Uri getFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File imgFile = new File(path);
        Uri uri = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                uri = Uri.fromFile(imgFile);
            } catch (Exception e) {
                NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
            }
        } else {
            String authority = getPackageName() + ".gmbridge.fileprovider";
            NgLog.d(TAG, "authority = " + authority);

            try {
                uri = GmFileProvider.getUriForFile(this, authority, imgFile);
            } catch (Exception e) {
                NgLog.e(TAG, "getUriForFile Exception : " + e.getMessage());
            }

            if (uri == null) {
                try {
                    uri = Uri.fromFile(imgFile);
                } catch (Exception e) {
                    NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
                }
            }
        }
        return uri;
    }

    /**
     * Builds fresh MATCH_PARENT params and shrinks the content with margins. Vertical margins are
     * always centred; screen height 1920 and height 1600 give 160 top and 160 bottom. "left" pins
     * to the left edge with all horizontal slack on the right, "right" does the reverse, and
     * anything else centres. Ratios above 1 give negative margins.
     */
    private void updateViewSizeAndPosition(int width, int height, String align) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = (mScreenHeight - height) / 2;
        lp.bottomMargin = (mScreenHeight - height) / 2;

        if ("left".equals(align)) {
            lp.leftMargin = 0;
            lp.rightMargin = mScreenWidth - width;
        } else if ("right".equals(align)) {
            lp.rightMargin = 0;
            lp.leftMargin = mScreenWidth - width;
        } else {
            lp.rightMargin = (mScreenWidth - width) / 2;
            lp.leftMargin = (mScreenWidth - width) / 2;
        }

        mContentView.setLayoutParams(lp);
    }

    /**
     * Calls a page function with one string argument, and does nothing once the WebView is gone.
     */
    public void jsCallback(String obj, String func) {
        if (mWebView == null) {
            return;
        }

        // 转义参数，避免其中的引号或换行破坏 JS 字符串
        String arg = obj == null ? null : obj.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // obj "it's" with func "onDone" gives "javascript:onDone('it\'s')". A null obj becomes the
        // text 'null'. Callers pass "" for notices that carry no payload.
        String url = String.format("javascript:%s('%s')", func, arg);
        NgLog.d(TAG, "call js  :  %s", url);

        // evaluateJavascript exists from API 19 and hands the result to the logger. Older versions
        // run the javascript: URL through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    NgLog.d(TAG, "valuateJavascript  return  :  %s", value);
                }
            });
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first grant result decides, and an empty or null array counts as denied.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许权限，有调起相机拍照。
                capture();
            } else {//拒绝权限申请
                // After a denial, false means no further system prompt will appear, so the
                // settings tip is shown. true means asking again later is possible.
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                NgLog.d(TAG, "shouldShowRequestPermissionRationale : " + rationale);
                if (!rationale) {//已经禁止提示了
                    showSetPermissionInAppSettingTip();
                } else {//临时禁止，下次可以提示
                    showPermissionTip();
                }

                // A page chooser waiting on this pick gets null so that it can open again.
                if (mPickImgByHtml) {
                    uploadResultMessage(null);
                }
            }
        }
    }

    /**
     * Dispatches by request code. The plain codes start a native upload, and the _HTML codes
     * answer the page chooser; resultCode is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgLog.d(TAG, "ntOnActivityResult requestCode = %d,resultCode = %d", requestCode, resultCode);
        if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
            // A cancelled album pick has no data and starts nothing.
            if (data != null) {
                startUpload(data.getData());
            }
        } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
            // Uses the path set by capture.
            startUpload(mCameraImgPath);
        } else if (REQUEST_CODE_PICK_FROM_ALBUM_HTML == requestCode) {
            uploadResultMessage(data);
        } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
            // null makes uploadResultMessage use mCameraImgPath instead of intent data.
            uploadResultMessage(null);
        }
    }

    /**
     * Accepts either a content Uri from the album or a String camera path. It does nothing unless
     * interceptUrl has saved an upload request URL.
     */
    private void startUpload(Object uri) {
        if (TextUtils.isEmpty(mRemoteUrl)) {
            return;
        }

        UploadInfo uploadInfo = UploadInfo.obtain(mRemoteUrl);
        NgLog.d(TAG, uploadInfo.toString());
        // The page's callback is told "uploading" before the upload starts. It later gets the
        // result text, or "cancel" when the result is empty.
        jsCallback("uploading", uploadInfo.callback);

        ImgManager.uploadImg(this, uploadInfo, uri, new IUploadFinishListener() {
            @Override
            public void onFinish(String info, String callback) {
                // Cleared when the upload finishes so that a later camera result cannot reuse the
                // path.
                mCameraImgPath = null;
                if (TextUtils.isEmpty(info)) {
                    jsCallback("cancel", callback);
                } else {
                    jsCallback(info, callback);
                }
            }
        });
    }

    //将选取的图片结果回传给网页
    private void uploadResultMessage(Intent data) {
        // Intent data is preferred; with no intent, the camera path is used. Either source goes
        // through createSuitableImgFile with a 2097152-byte (2 × 1024 × 1024) limit, and the path
        // it returns becomes a URI through getFileUri.
        NgLog.d(TAG, "uploadResultMessage >> ");
        String okPath = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                okPath = ImgManager.createSuitableImgFile(this, uri, 2097152);// 2MB
            }
        } else if (!TextUtils.isEmpty(mCameraImgPath)) {
            okPath = ImgManager.createSuitableImgFile(this, mCameraImgPath, 2097152);// 2MB
        }

        Uri msgUrl = null;
        NgLog.d(TAG, "okPath : " + okPath);
        if (!TextUtils.isEmpty(okPath)) {
            msgUrl = getFileUri(okPath);
        }

        // Only one callback is answered, with the array form checked first. A null value tells the
        // page the pick was cancelled.
        if (mUploadMessageAboveL != null) {
            if (msgUrl != null) {
                mUploadMessageAboveL.onReceiveValue(new Uri[] { msgUrl });
            } else {
                mUploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessageAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(msgUrl);
            mUploadMessage = null;
        }

        // Resets the shared pick state so the next chooser or upload starts clean.
        mCameraImgPath = null;
        mPickImgByHtml = false;
        mImgPickDialogOnClick = false;
    }

    /**
     * Unregisters the battery receiver if it never fired, tells the close listener, then destroys
     * the WebView. jsCallback, onPause and onResume all check for the null WebView afterwards.
     */
    @Override
    protected void onDestroy() {
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebClose();
        }

        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        mPagescrollXMap.clear();
        mPagescrollYMap.clear();

        super.onDestroy();
        // Cleared after super, so getInstance no longer returns this activity.
        sInstance = null;
    }

    /**
     * Skipped during fullscreen video, where the sensor drives rotation. Otherwise the margins and
     * bar follow the new orientation, and the page gets "2" for portrait or "1" for landscape, the
     * same codes csa/set_screen_orientation accepts. Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        NgLog.d(TAG, "onConfigurationChanged : " + newConfig.orientation);

        if (mFullscreenVideoViewShowing) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            fitContentView();
            showTopNavigationBar();
            jsCallback("2", "gmbridge_screen_changed");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            fitContentView();
            showRightNavigationBar();
            jsCallback("1", "gmbridge_screen_changed");
        }
    }

    /**
     * The WebView is paused and the page is told it went to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            NgLog.d(TAG, "mWebView.onPause()");
            jsCallback("", "gmbridge_enterbackground");
            mOnPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a pause, so the first resume after onCreate sends nothing.
        if (mWebView != null && mOnPause) {
            mWebView.onResume();
            NgLog.d(TAG, "mWebView.onResume()");
            jsCallback("", "gmbridge_onresume");
            mOnPause = false;
        }
    }

    /**
     * Scans the installed package list for an exact package-name match. It returns false if the
     * list is null or holds no match.
     */
    private boolean isApplicationAvilible(String pkgName) {
        PackageManager pm = this.getPackageManager();
        List<PackageInfo> packageinfos = pm.getInstalledPackages(0);
        if (packageinfos != null) {
            for (int i = 0; i < packageinfos.size(); i++) {
                if (pkgName.equals(packageinfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Receives the two signals sent by the global layout helper; onCreate uses up to hide and down
     * to show the right bar's close button.
     */
    public interface KeyboardListener {

        void up();

        void down();
    }
}
