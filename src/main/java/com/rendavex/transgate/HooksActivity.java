/*
 * Runs a verification screen built from two WebViews: a visible one for the target website and an
 * off-screen one that loads a local verify.html from HTMLLoader's directory. onCreate checks the
 * launch extras and waits for HTMLLoader's update callback. Then initServer configures both
 * WebViews, and the local page's onPageFinished triggers requestTaskInfo, which fills the task
 * fields and calls transGateInit. Requests in the visible WebView are captured by
 * DisplayWebViewClient and by the JavaScript bridge, then forwarded to the local page through
 * pushRequest. transGateRun starts the proof, and postProof sends the result to callbackUrl and
 * shows the success or an error layout.
 */
package com.rendavex.transgate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSONObject;
import com.rendavex.transgate.entity.DataRepository;
import com.rendavex.transgate.entity.HTMLLoader;
import com.rendavex.transgate.entity.RequestTaskInfo;
import com.rendavex.transgate.okhttp.CallBackUtil;
import com.rendavex.transgate.okhttp.OkhttpUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

/**
 * Receives the tag of the button tapped in ToolsDialog through onToolsButton, which dispatches it
 * to refresh, clear or switch-site handling.
 */
public class HooksActivity extends AppCompatActivity implements ToolsDialog.OnButtonClickListener {
    /**
     * Created in code in onCreate and never added to the layout here. It only runs the local
     * verify page, and every evaluateJavascript call for transGateInit, pushRequest and
     * transGateRun targets it.
     */
    private WebView localWebView;
    /**
     * Comes from the layout (R.id.webView) and shows the site named by website. Its history drives
     * the close button and back handling, and any popup window is added to it as a child view.
     */
    public WebView displayWebView;
    private ImageView toolsImageView, closeButton;
    private ToolsDialog toolsDialog; // 声明 ToolsDialog
    private RelativeLayout loadingLayout;
    private View infoLayout; //网络错误
    /**
     * Every failure path in this class passes this same text to networkErrorShow, so changing it
     * changes the message for all task, callback and parse errors.
     */
    public String infoMsg = "Oops! It seems like there\n        is a problem with your network";
    private TextView messageTextView; //网络错误
    private View successLayout; // 提交成功
    private View schemaErrorLayout; // SCHEMA错误
    private LinearLayout floatingImageView;
    private ProgressBar progressBar;
    /**
     * Holds at most one child window. onCreateWindow replaces it, and refreshTapped, onDestroy,
     * DisplayWebViewClient.onPageFinished and the popup's own sign-in completion checks destroy it
     * while removing it from displayWebView.
     */
    private WebView popupWebView;
    public MessageBox messageBox;
    public VerifyDialog verifyDialog;
    /**
     * Set on ACTION_DOWN as view Y minus finger raw Y, so each move places the view at finger
     * position plus this offset and the grab point stays under the finger.
     */
    private float dY; // 视图 Y 坐标与触摸点的偏移
    /**
     * Raw finger Y at press time, compared with the raw Y at release to tell a tap from a drag.
     */
    private float initialY;
    // 常量定义区域
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Compared with the difference between raw screen coordinates, so the unit is pixels. For
     * example, a press at y=500 and release at y=507 differ by 7, which is under 10, so it counts
     * as a click.
     */
    private static final int CLICK_DRAG_TOLERANCE = 10;//设置触摸时不拖动浮窗的抖动范围
    /**
     * Caps headersMap. When a 21st distinct URL is recorded, the earliest inserted entry is
     * evicted.
     */
    private static final int MAX_SIZE = 20;//多页面请求数
    /**
     * Kept in a field so onDestroy can unregister the exact instance that was registered on API 33
     * and above.
     */
    private OnBackInvokedCallback backInvokedCallback; //拦截安卓版本33以上的返回事件
    /**
     * Filled from the task info response, then passed to messageBox.setContent and stored by
     * dataRepository in postProof.
     */
    private String[] hrCondition;
    /**
     * 标识当前应用是否是免安装的即时应用程序
     * true - 是免安装的即时应用
     * false - 是已安装的普通应用
     */
    private boolean isInstantApp = false;

    /**
     * 异常页面相关数据
     */
    private String errMsg;
    /**
     * errMsg, errCode and errHost are written by the HTTP and SSL error callbacks of both the
     * display and popup clients. DisplayWebViewClient.onPageFinished reads them when
     * webviewBlank.html finishes loading, so they describe whichever error happened last.
     */
    private String errCode;
    private String errHost;
    /**
     * 交易相关数据
     */
    private String appId;
    private String schemaId;
    private String chainType;
    private String account;
    /**
     * Holds the "task_id" intent extra. It is sent as task_id to the task endpoint and as
     * task_index to the callback, unlike taskId, which is the task field from the server response.
     */
    private String taskIndex;
    /**
     * Destination of the proof POST in postProof. It also comes from the launch intent, but
     * onCreate does not require it to be present.
     */
    private String callbackUrl;
    private String desc;
    /**
     * Set from schema_data.website after requestTaskInfo succeeds. refreshTapped loads it, and
     * DisplayWebViewClient compares each request URL, minus one trailing slash, against it.
     */
    public String website;
    private String issuer;
    private String taskId;
    /**
     * Raw "info" JSON string from the task response. transGateInit parses it again so it is
     * embedded as a JSON object, not as a quoted string.
     */
    private String taskInfoJsonStr;  //task信息
    /**
     * Read by the floating icon and the verify dialog's confirm button. When false, the icon opens
     * messageBox and confirm only closes the dialog, without starting transGateRun.
     */
    public Boolean isVerify = false;
    public Boolean lockAlert = false;
    private DataRepository dataRepository;
    /**
     * Desktop and mobile user agents for displayWebView, chosen by siteType. The popup WebView
     * uses the mobile one whatever siteType is.
     */
    private final String desktopUserAgentSite = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
    private final String mobileUserAgentSite = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36";
    /**
     * Either "mobile" or "desktop", flipped by switchWebSite. It chooses the tools dialog label,
     * the user agent and whether onPageFinished forces a 1920-pixel viewport.
     */
    private String siteType = "mobile";
    // 网络线程写入、JavaScript 接口线程读取，故加同步
    private final Map<String, Map<String, String>> headersMap = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>(MAX_SIZE, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, String>> eldest) {
            // 当集合的大小超过最大值时，移除最早的元素
            return size() > MAX_SIZE;
        }
    });

    /**
     * 管理 WebView 的 cookie
     */
    CookieManager cookieManager;

    /**
     * Wires the views and listeners, reads and checks the launch extras, and stops early with the
     * instant_app layout if a required one is missing. Otherwise it starts the HTML update, whose
     * callback begins the WebView setup, and registers back handling for the running API level.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge drawing puts content under the system bars, so the insets listener pads the
        // root view by the bar sizes to keep controls out from under the status and navigation
        // bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_hooks);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Allows remote inspection of every WebView in the app process, not just the ones created
        // here.
        WebView.setWebContentsDebuggingEnabled(true);
        //加载
        loadingLayout = findViewById(R.id.loading_dialog);
        TextView loadingText = loadingLayout.findViewById(R.id.loading_text);
        loadingText.setText("");
        // The loading overlay stays visible until HTMLLoader reports completion, when the callback
        // hides it just before initServer.
        loadingLayout.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> handleBackPress());

        toolsImageView = findViewById(R.id.toolsImageView);
        // 设置工具栏图标的点击事件
        toolsImageView.setOnClickListener(v -> {
            // The label names the mode the tap would switch to: "Desktop site" while in mobile
            // mode and the reverse. toolsDialog is assigned later in onCreate, and the
            // early-return path hides this icon.
            toolsDialog.showDialog(siteType.equals("mobile") ? "Desktop site" : "Mobile site");
        });

        Intent intent = getIntent(); // 获取启动 Activity 的 Intent
        isInstantApp = getPackageManager().isInstantApp();
        if (isInstantApp) {
            backButton.setVisibility(View.GONE);
        }
        appId = intent.getStringExtra("app_id");
        schemaId = intent.getStringExtra("schema_id");
        chainType = intent.getStringExtra("chain_type");
        account = intent.getStringExtra("account");
        taskIndex = intent.getStringExtra("task_id");
        callbackUrl = intent.getStringExtra("callback_url");

        // appId, schemaId, chainType and taskIndex are required; account and callbackUrl are not
        // checked. On a missing value, it returns before any WebView, dialog or repository exists,
        // and the overlay's back button closes the whole task with finishAffinity.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(schemaId) || TextUtils.isEmpty(chainType) || TextUtils.isEmpty(taskIndex)) {
            loadingLayout.setVisibility(View.GONE);
            toolsImageView.setVisibility(View.GONE);
            View instantapp = findViewById(R.id.instant_app);
            instantapp.setVisibility(View.VISIBLE);
            View instanterror = instantapp.findViewById(R.id.backButton);
            instanterror.setOnClickListener(v -> finishAffinity());
            return;
        }
        /*数据库*/
        dataRepository = new DataRepository(this);
        // 初始化 closeButton
        closeButton = findViewById(R.id.closeButton);

        // 设置 closeButton 的点击事件
        closeButton.setOnClickListener(v -> finish());
        // 初始化 ToolsDialog
        toolsDialog = new ToolsDialog(this, this);
        // The confirm action depends on isVerify at tap time: it either starts the proof through
        // verifyRendaVex or just dismisses the dialog.
        verifyDialog = new VerifyDialog(this);
        verifyDialog.setOnConfirmButtonClickListener(v -> {
            if (isVerify){
                verifyRendaVex();
            }
            else {
                verifyDialog.hideDialog();
            }
        });
        messageBox = new MessageBox(this);
        // 初始化 ProgressBar
        progressBar = findViewById(R.id.progressBar);

        // 初始化 WebView
        displayWebView = findViewById(R.id.webView);
        // Built with the activity as context but not attached to any layout, so it stays invisible
        // while it executes the verification script.
        localWebView = new WebView(HooksActivity.this);

        //初始化悬浮图片
        floatingImageView = findViewById(R.id.floatingImageView);
        // 设置触摸监听器
        floatingImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true for down, move and up so the view keeps receiving the gesture. The
                // normal click dispatch is therefore consumed, and a click only happens through
                // the explicit performClick on ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时的绝对坐标和偏移量
                        initialY = event.getRawY();
                        // Example: the view is at y=300 and the finger presses at raw y=420, so dY
                        // is -120. Moving the finger to 520 gives newY 400, shifting the view by
                        // the same 100 pixels.
                        dY = v.getY() - initialY;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // 计算新坐标
                        float newY = event.getRawY() + dY;
                        // 限制在父视图内
                        if (newY >= 0 && newY <= ((ViewGroup) v.getParent()).getHeight() - v.getHeight()) {
                            v.setY(newY);
                        }
                        // 吸附到右边界
                        v.setX(((ViewGroup) v.getParent()).getWidth() - v.getWidth());
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 判断是否为拖动
                        float finalY = event.getRawY();
                        float yDiff = Math.abs(finalY - initialY);
                        // Only vertical distance is measured, matching the vertical-only dragging.
                        if (yDiff < CLICK_DRAG_TOLERANCE) {
                            // 如果位移小于容差值，则认为是点击事件
                            v.performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // 为悬浮图片添加点击事件
        floatingImageView.setOnClickListener(v -> {
            // Decides between the verify dialog and the message box from isVerify.
            showVerifyRendaVex();
        });
        //错误
        infoLayout = findViewById(R.id.infoLayout);
        View networkBack= infoLayout.findViewById(R.id.backButton);
        networkBack.setOnClickListener(v -> finish());
        // Try Again calls networkErrorShow(false), which reloads the local page. Its
        // onPageFinished then repeats requestTaskInfo, so the whole task flow restarts.
        infoLayout.findViewById(R.id.TryAgain).setOnClickListener(view -> {
            networkErrorShow(false, infoMsg);
        });
        messageTextView = infoLayout.findViewById(R.id.messageTextView);
        // Shown by showSchemaError when the proof callback request fails at the network level.
        schemaErrorLayout = findViewById(R.id.schemaErrorLayout);
        View schemaErrorBack= schemaErrorLayout.findViewById(R.id.backButton);
        schemaErrorBack.setOnClickListener(v -> finish());
        //成功
        successLayout = findViewById(R.id.successLayout);
        View successBack= successLayout.findViewById(R.id.backButton);
        successBack.setOnClickListener(v -> finish());

        View successExitButton = successLayout.findViewById(R.id.exitButton);
        // finishAffinity closes every activity in this task, unlike the back buttons, which only
        // finish this screen.
        successExitButton.setOnClickListener(view -> {
            finishAffinity();
        });
        //instant_app
        if (isInstantApp) {
            View networkErrorExit= infoLayout.findViewById(R.id.backButton);
            networkErrorExit.setVisibility(View.GONE);
            View schemaErrorExit= schemaErrorLayout.findViewById(R.id.backButton);
            schemaErrorExit.setVisibility(View.GONE);
            successExitButton.setVisibility(View.GONE);
            View instantBackButton = successLayout.findViewById(R.id.backButton);
            instantBackButton.setVisibility(View.GONE);





            View instantNetworkExit = infoLayout.findViewById(R.id.instantExitButton);
            instantNetworkExit.setOnClickListener(view -> {
                finishAffinity();
            });
            instantNetworkExit.setVisibility(View.VISIBLE);

            View instantExit = successLayout.findViewById(R.id.instantExitButton);
            instantExit.setOnClickListener(view -> {
                finishAffinity();
            });
            instantExit.setVisibility(View.VISIBLE);

            View instantexit = schemaErrorLayout.findViewById(R.id.instantExitButton);
            instantexit.setOnClickListener(view -> {
                finishAffinity();
            });
            instantexit.setVisibility(View.VISIBLE);
        }

        // 调用方法更新 closeButton 的可见性
        updateCloseButtonVisibility();
        /* 初始化 HTMLLoader并检查更新 */
        HTMLLoader.initialize(this);
        // initServer runs only from this completion callback, so the local verify page is loaded
        // only after HTMLLoader has finished its update check.
        HTMLLoader.checkAndUpdateHTML(this, new HTMLLoader.HTMLLoaderCallback() {
            @Override
            public void onHTMLUpdateCompleted() {
                loadingLayout.setVisibility(View.GONE);
                initServer();
            }
        });

        // 设置返回事件处理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = this::handleBackPress;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backInvokedCallback
            );
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            });
        }
    }

    /**
     * Declared after onCreate but used there; Java field order does not matter for this.
     */
    private ImageView backButton;


    //HTML 检查更新完成后执行
    private void initServer() {
        // The display WebView is set up before the local page loads, because the local page's
        // onPageFinished starts requestTaskInfo. That chain eventually pushes requests and reads
        // cookieManager, which must exist by then.
        setupDisplayWebView();
        setupCalculationWebView();
        //加载离线页面
        String htmlPath = HTMLLoader.htmlDirectory + "/" + "verify.html";
        // The path is HTMLLoader.htmlDirectory joined with "verify.html". Its finished load is
        // what triggers the task request.
        localWebView.loadUrl(htmlPath);
    }

    /**
     * 在 HooksActivity 类中添加一个方法来设置 displayWebView。
     * 这个方法包括 WebViewClient、JavaScript 接口和 WebChromeClient 的设置。
     */
    private void setupDisplayWebView() {
        // 初始化 CookieManager 实例。
        cookieManager = CookieManager.getInstance();
        // 设置 CookieManager 接受 cookie。
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so the popup repeats this call for its own
        // instance.
        cookieManager.setAcceptThirdPartyCookies(displayWebView, true);
        // 允许 JavaScript 在窗口中打开新窗口。
        displayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用 JavaScript。
        displayWebView.getSettings().setJavaScriptEnabled(true);
        // 禁止混合内容：安全页面不加载不安全的子资源。
        displayWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 支持缩放。
        displayWebView.getSettings().setSupportZoom(true);
        // 支持多窗口。
        displayWebView.getSettings().setSupportMultipleWindows(true);
        // true  WebView才能缩放页面
        displayWebView.getSettings().setBuiltInZoomControls(true);
        // 隐藏内置缩放控件
        displayWebView.getSettings().setDisplayZoomControls(false);
        // 支持 viewport 元标签
        displayWebView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        displayWebView.getSettings().setLoadWithOverviewMode(true);
        //自动加载图片
        displayWebView.getSettings().setLoadsImagesAutomatically(true);
        // 设置 WebView 支持文档存储。
        displayWebView.getSettings().setDomStorageEnabled(true);
        // 启用数据库存储。
        displayWebView.getSettings().setDatabaseEnabled(true);
        // 启用 WebView 的文件访问功能
        displayWebView.getSettings().setAllowFileAccess(true);
        displayWebView.getSettings().setAllowContentAccess(true);
        // 启用对通用文件 URL 的访问
        displayWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        displayWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 不需要用户手势就允许播放媒体
        displayWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // 配置初始缩放
        displayWebView.setInitialScale(100);
        // 设置 WebView 的 User-Agent
        if(siteType.equals("mobile")) {
            displayWebView.getSettings().setUserAgentString(mobileUserAgentSite);
        }
        else {
            displayWebView.getSettings().setUserAgentString(desktopUserAgentSite);
        }
        // 去掉 "; wv" 字段
        displayWebView.getSettings().setUserAgentString(displayWebView.getSettings().getUserAgentString().replace("; wv", ""));
        // 设置自定义 WebViewClient
        displayWebView.setWebViewClient(new DisplayWebViewClient());
        // 添加JavaScript接口 用于从 JavaScript 调用 Java
        displayWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void handleRequest(String jsonData) {
                // 处理从 JavaScript 发送过来的请求数据
                JSONObject jsonObject = JSONObject.parseObject(jsonData);
                JSONObject requestHeaders = jsonObject.getJSONObject("requestHeaders");
                // 补充已记录的该 URL 的请求头
                Map<String, String> headers = headersMap.get(jsonObject.getString("url"));

                if(headers != null) {
                    // 设置请求头
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Headers the page supplied win. For example, a page-supplied Accept of
                        // "a" is kept even if the recorded headers had "b"; only absent names are
                        // copied.
                        if (!requestHeaders.containsKey(key)) {
                            requestHeaders.put(key, value);
                        }
                    }
                }
                jsonObject.put("requestHeaders", requestHeaders);
                // Cookie is written last and unconditionally, so it overrides any Cookie the page
                // or the recorded headers supplied with the CookieManager value for that URL.
                requestHeaders.put("Cookie", cookieManager.getCookie(jsonObject.getString("url")));
                runOnUiThread(() -> pushRequest(jsonObject.toString()));
            }

            @JavascriptInterface
            public void blankRefresh(String data) {
                // 刷新页面
                runOnUiThread(() -> refreshTapped());
            }
        }, "Android");

        // 设置 WebChromeClient
        displayWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isGesture, Message resultMsg) {
                Log.d("HooksActivity", "建立新窗口：" + "url: " + view.getUrl() + "。" + " isDialog: " + isDialog + ";" + isGesture + ";" + resultMsg);
                try {
                    // 如果之前已经有 popup WebView，先销毁它
                    if (popupWebView != null) {
                        // Only one popup is kept. The old one is destroyed and displayWebView's
                        // children are cleared before the new one is created.
                        popupWebView.destroy();
                        displayWebView.removeAllViews();
                    }
                    // 初始化新的 popup WebView
                    popupWebView = new WebView(view.getContext());
                    // 允许 JavaScript 在窗口中打开新窗口。
                    cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
                    popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    // 启用 JavaScript。
                    popupWebView.getSettings().setJavaScriptEnabled(true);
                    // 禁止混合内容：安全页面不加载不安全的子资源。
                    popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                    // 支持缩放。
                    popupWebView.getSettings().setSupportZoom(true);
                    // 支持多窗口。
                    popupWebView.getSettings().setSupportMultipleWindows(true);
                    // true  WebView才能缩放页面
                    popupWebView.getSettings().setBuiltInZoomControls(true);
                    // 隐藏内置缩放控件
                    popupWebView.getSettings().setDisplayZoomControls(false);
                    // 支持 viewport 元标签
                    popupWebView.getSettings().setUseWideViewPort(true);
                    // 缩放至屏幕的大小
                    popupWebView.getSettings().setLoadWithOverviewMode(true);
                    //自动加载图片
                    popupWebView.getSettings().setLoadsImagesAutomatically(true);
                    // 设置 WebView 支持文档存储。
                    popupWebView.getSettings().setDomStorageEnabled(true);
                    // 启用数据库存储。
                    popupWebView.getSettings().setDatabaseEnabled(true);
                    // 启用 WebView 的文件访问功能
                    popupWebView.getSettings().setAllowFileAccess(true);
                    // 启用对通用文件 URL 的访问
                    popupWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    popupWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    // 播放媒体需要用户手势
                    popupWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    // 配置初始缩放
                    popupWebView.setInitialScale(100);
                    popupWebView.setVerticalScrollBarEnabled(false); // 禁用垂直滚动
                    popupWebView.setHorizontalScrollBarEnabled(false); // 禁用水平滚动
                    // 使用 view 的布局参数
                    ViewGroup.LayoutParams originalParams = view.getLayoutParams();
                    // The popup reuses the requesting view's layout params, so it occupies the
                    // same area when added on top.
                    popupWebView.setLayoutParams(originalParams);
                    WebSettings settings = popupWebView.getSettings();
                    settings.setUserAgentString(mobileUserAgentSite);
                    settings.setDefaultFontSize(12); // 设置默认字体大小
                    popupWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            Log.d("HooksActivity", "popupWebView onPageFinished url: " + url);
                            if (url.contains("https://accounts.google.com/gsi/transform")) {
                                // 销毁 popupWebView 并清空 displayWebView
                                if (popupWebView != null) {
                                    popupWebView.destroy();
                                    displayWebView.removeAllViews();
                                }
                            }
                            else if (url.contains("https://external-accounts.gog.com/login/providers/google/back")) {
                                // 销毁 popupWebView 并清空 displayWebView
                                if (popupWebView != null) {
                                    popupWebView.destroy();
                                    displayWebView.removeAllViews();
                                }
                            }
                            else if (url.contains("m.facebook.com") && url.contains("dialog/oauth/confirm")) {
                                // 销毁 popupWebView 并清空 displayWebView
                                if (popupWebView != null) {
                                    popupWebView.destroy();
                                    displayWebView.removeAllViews();
                                }
                            }

                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            Log.d("HooksActivity", " popupWebView shouldOverrideUrlLoading url:" + request.getUrl());
                            String url = request.getUrl().toString();
                            Log.d("HooksActivity", "新窗口打开的url: " + url);
                            // The first group and the final else branch both allow loading. In
                            // practice, only URLs containing the one OAuth error path are blocked,
                            // and every other URL loads in the popup.
                            if(url.contains("accounts.google.com") || url.contains("external-accounts.gog.com") ||(url.contains("https://m.facebook.com") && url.contains("dialog/oauth?")) ||url.contains("www.trip.com/passport/auth/google")){
                                return false; //允许 WebView 加载 URL
                            }
                            else {
                                if (request.getUrl().toString().contains("https://m.facebook.com/oauth/error/")) {
                                    Log.d("HooksActivity", "stop");
                                    return true; //不允许WebView 加载 URL
                                } else {
                                    Log.d("HooksActivity", "release");
                                    return false; //允许 WebView 加载 URL
                                }
                            }
                        }
                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                            String url=view.getUrl();
                            // 检查错误是否发生在主请求上
                            if (request.getUrl().toString().equals(url)){
                                // 主请求失败
                                int statusCode = errorResponse.getStatusCode();
                                if (statusCode == 500) {
                                    errMsg ="Network is not reachable";
                                } else if (statusCode == 502) {
                                    errMsg ="Bad Gateway Error";
                                }else if (statusCode == 401) {
                                    errMsg ="SSL Certificate is untrusted";
                                } else {
                                    // 主请求失败
                                    errMsg ="Page Not Found Error";
                                }
                                errCode = ""+statusCode;
                                errHost = request.getUrl().getScheme()+"://"+request.getUrl().getHost();
                                displayWebView.loadUrl(HTMLLoader.htmlDirectory + "/" + "webviewBlank.html");
                            }
                        }
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            super.onReceivedSslError(view, handler, error);
                            // 主请求失败
                            errMsg ="SSL Certificate is untrusted";
                            errCode = "SSL Code";
                            errHost = error.getUrl();
                            displayWebView.loadUrl(HTMLLoader.htmlDirectory + "/" + "webviewBlank.html");
                            // Cancelling refuses the certificate, so the page never loads over the
                            // failed connection and the error page shown above replaces it.
                            handler.cancel();
                        }
                    });
                    popupWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // All three WebViews share one progress bar, so whichever reports last
                            // decides what it shows.
                            setProgressBar(newProgress);
                        }
                    });
                    // The transport carried in resultMsg is what connects the new window to the
                    // page that asked for it. Sending the message after setWebView completes the
                    // handshake.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    view.addView(popupWebView);
                    transport.setWebView(popupWebView);
                    resultMsg.sendToTarget();

                } catch (Exception e) {
                    Log.d("HooksActivity", "建立新窗口err：" + e.toString());
                }
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgressBar(newProgress);
            }
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 拒绝网页的权限请求（摄像头、麦克风等）
                request.deny();
            }

        });
    }

    /**
     * At 100 the bar is hidden; any other value shows it and sets that value.
     */
    private void setProgressBar(int newProgress) {
        // 更新进度条
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);

        }
    }

    /**
     * 在 HooksActivity 类中添加一个方法来设置 CalculationWebView。
     */
    private void setupCalculationWebView() {
        // The local page runs from a file path. Allowing file and universal access from file URLs
        // lets its scripts read other local files and reach network origins.
        localWebView.getSettings().setJavaScriptEnabled(true);
        // 启用 WebView 的文件访问功能
        localWebView.getSettings().setAllowFileAccess(true);
        localWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        localWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // 添加 JavaScript 接口
        localWebView.addJavascriptInterface(new CalculationWebViewJavaScriptInterface(HooksActivity.this), "Android");

        // 设置自定义 WebViewClient 和 WebChromeClient
        localWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgressBar(newProgress);
            }
        });
        localWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires after every finished load of the local page, including the reload from Try
                // Again, so each load fetches the task again.
                requestTaskInfo(); // 获取task
            }
        });
    }


    @Override
    public void onToolsButton(String buttonTag) {
        // 处理按钮点击事件
        toolsDialog.hideDialog();
        if(buttonTag.equals("refresh")){
            refreshTapped();
        }else if(buttonTag.equals("clear")) {
            clearCacheAndCookies();
        }else if(buttonTag.equals("switchSite")) {
            switchWebSite();
            refreshTapped();
        }

    }

    /**
     * Loads website, which stays null until requestTaskInfo has succeeded.
     */
    private void refreshTapped() {
        if (popupWebView != null) {
            popupWebView.destroy();
            displayWebView.removeAllViews();
        }
        displayWebView.loadUrl(website);
    }
    private void clearCacheAndCookies() {
        WebStorage.getInstance().deleteAllData();
        displayWebView.clearFormData();
        displayWebView.clearCache(true);
        displayWebView.clearHistory();
        // The reload runs in the removal callback, so the page is fetched only after the cookies
        // are gone. flush persists the cookie store.
        cookieManager.removeAllCookies(value ->{ refreshTapped(); });
        cookieManager.flush();
    }

    /**
     * Updates only displayWebView's user agent. The desktop viewport is applied later in
     * onPageFinished, so the change takes effect on the next load.
     */
    private void switchWebSite() {
        if(siteType.equals("mobile")) {
            siteType = "desktop";
            // 设置 WebView 的 User-Agent
            displayWebView.getSettings().setUserAgentString(desktopUserAgentSite);
        }
        else {
            siteType = "mobile";
            // 设置 WebView 的 User-Agent
            displayWebView.getSettings().setUserAgentString(mobileUserAgentSite);
        }
        // 去掉 "; wv" 字段
        displayWebView.getSettings().setUserAgentString(displayWebView.getSettings().getUserAgentString().replace("; wv", ""));
    }

    /**
     * 添加一个方法来处理 closeButton 的显示逻辑。
     */
    private void updateCloseButtonVisibility() {
        // Called in onCreate and after every displayWebView page finish, so the close button
        // appears once there is history to go back through.
        if (displayWebView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }
    /*网络错误界面*/
    public void networkErrorShow(boolean isError,String info){
        // true: hides the verify dialog, blanks the display page and shows the message with the
        // tools icon hidden. false: hides the error layout and reloads the local page, which
        // restarts the task flow through its onPageFinished.
        if(isError) {
            verifyDialog.hideDialog();
            // Loading about:blank makes onPageFinished clear history, so back cannot return to the
            // failed page.
            displayWebView.loadUrl("about:blank");
            messageTextView.setText(info);
            infoLayout.setVisibility(View.VISIBLE);
            toolsImageView.setVisibility(View.GONE);
        }
        else {
            localWebView.clearHistory();
            localWebView.reload();
            infoLayout.setVisibility(View.GONE);
        }
    }
    /*成功页面*/
    private void showSuccessLayout(){
        // Shown only after the callback server answers with msg "ok" in postProof.
        successLayout.setVisibility(View.VISIBLE);
        verifyDialog.hideDialog();// 隐藏 verifyDialog
        displayWebView.loadUrl("about:blank");
        toolsImageView.setVisibility(View.GONE);
    }
    /*schema错误*/
    public void showSchemaError(){
        // Used when the proof callback request fails before any response arrives.
        displayWebView.loadUrl("about:blank");
        toolsImageView.setVisibility(View.GONE);
        verifyDialog.hideDialog();// 隐藏 verifyDialog
        schemaErrorLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Walks back through displayWebView history first and finishes only when none is left.
     */
    private void handleBackPress() {
        if (displayWebView.canGoBack()) {
            displayWebView.goBack();
        } else {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the same callback instance stored in onCreate; API levels below 33
        // registered through the AndroidX dispatcher instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
        }
        if (localWebView != null) {
            localWebView.destroy();
        }
        if (displayWebView != null) {
            displayWebView.destroy();
        }
        if (popupWebView != null) {
            popupWebView.destroy();
            displayWebView.removeAllViews();
        }
    }
    /*权限验证*/
    public void showVerifyRendaVex(){
        // isVerify picks the verify dialog when true and the informational message box otherwise.
        if (isVerify) {
            verifyDialog.showDialog();
        }
        else {
            messageBox.showDialog();
        }
    }
    public void verifyRendaVex(){
        // Shows the dialog's loading state before asking the local page to run. This method does
        // not clear it; showSuccessLayout and the error views hide the dialog instead.
        verifyDialog.setLoading(true);  // 显示进度条
        transGateRun(); //验证
    }
    /**
     * Records headers for every request, turns a request for the main website into a pushRequest
     * entry, blocks one OAuth error path, injects the hook scripts at each page start and shows
     * the fallback error page on main-document HTTP or SSL errors.
     */
    private class DisplayWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            headersMap.put(url, request.getRequestHeaders());
            String newUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            if (newUrl.equals(website)){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("method", request.getMethod());

                // 检查Content-Type为application/json
                Map<String, String> requestHeaders = request.getRequestHeaders();
                if (requestHeaders != null) {
                    requestHeaders.put("Cookie", cookieManager.getCookie(url));
                    // The match is exact and uses the lowercase key. "application/json;
                    // charset=utf-8" takes the else branch, and the body is always empty because
                    // the intercepted request carries no body here.
                    if (Objects.equals(requestHeaders.get("content-type"), "application/json")) {
                        jsonObject.put("requestBody", new JSONObject());
                    } else {
                        jsonObject.put("requestBody", "");
                    }
                    jsonObject.put("requestHeaders", request.getRequestHeaders());
                    // 在主线程中执行 pushRequest 方法
                    runOnUiThread(() -> pushRequest(jsonObject.toString()));
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Blocks navigation only to the one OAuth error path; every other URL loads normally.
            if (request.getUrl().toString().contains("https://m.facebook.com/oauth/error/")) {
                return true;
            } else {
                return false;
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 在页面开始加载时注入 JavaScript
            loadAndExecuteJavascript(view, "hooksXHR.js");
            loadAndExecuteJavascript(view, "hooksFetch.js");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fills the local error page with the last recorded error. The values go in as JSON
            // string literals so quotes cannot break the script, and a null field shows as the
            // text "null".
            if(url.contains("webviewBlank")) {
                //填充错误页面信息
                String js = "(function () {\n" +
                        "document.title = \"Blank\" \n" +
                        "document.getElementById(\"domain\").innerText = "+JSONObject.toJSONString(String.valueOf(errHost))+" \n" +
                        "document.getElementById(\"domainMsg\").innerText = "+JSONObject.toJSONString(String.valueOf(errMsg))+" \n" +
                        "document.getElementById(\"errorCode\").innerText = "+JSONObject.toJSONString(String.valueOf(errCode))+" \n"+
                        " })()";
                Log.d("HooksActivity",js);
                displayWebView.evaluateJavascript(js, null);
            }
            // Clearing history after the about:blank load from the error and success views stops
            // back from returning to the earlier page.
            if (url.equals("about:blank")) {
                displayWebView.clearHistory();
            }
            // Any finished page in the display view closes an open popup.
            if (popupWebView != null) {
                popupWebView.destroy();
                displayWebView.removeAllViews();
            }
            updateCloseButtonVisibility();
            // 检查 siteType 是否为 desktop
            if (siteType.equals("desktop")) {
                String js = " (function () {\n" +
                        "var meta = document.querySelector('meta[name=\"viewport\"]');\n" +
                        "if (meta) {\n" +
                        "meta.setAttribute('content', 'width=1920');\n" +
                        "} else {\n" +
                        "var newMeta = document.createElement('meta');\n" +
                        "newMeta.name = 'viewport';\n" +
                        "newMeta.content = 'width=1920';\n" +
                        "document.head.appendChild(newMeta);\n" +
                        "}\n" +
                        " })()";
                displayWebView.evaluateJavascript(js, null);
            }
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            String url=view.getUrl();
            // 检查错误是否发生在主请求上
            if (request.getUrl().toString().equals(url)){
                // 主请求失败
                int statusCode = errorResponse.getStatusCode();
                if (statusCode == 500) {
                    errMsg ="Network is not reachable";
                } else if (statusCode == 502) {
                    errMsg ="Bad Gateway Error";
                }else if (statusCode == 401) {
                    errMsg ="SSL Certificate is untrusted";
                } else {
                    // 主请求失败
                    errMsg ="Page Not Found Error";
                }
                errCode = ""+statusCode;
                errHost = request.getUrl().getScheme()+"://"+request.getUrl().getHost();
                displayWebView.loadUrl(HTMLLoader.htmlDirectory + "/" + "webviewBlank.html");
            }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // 主请求失败
            errMsg ="SSL Certificate is untrusted";
            errCode = "SSL Code";
            errHost = error.getUrl();
            displayWebView.loadUrl(HTMLLoader.htmlDirectory + "/" + "webviewBlank.html");
            // Cancelling refuses the certificate, so the page never loads over the failed
            // connection, and the error page loaded above replaces it.
            handler.cancel();
        }
    }
    //获取task
    private void requestTaskInfo() {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("task_id", taskIndex);
        requestBody.put("app_id", appId);
        requestBody.put("schema_id", schemaId);
        requestBody.put("chain_type", chainType);
        requestBody.put("debug", false);
        String url = "https://dev.sdk-backend.example/v1/sdk/rtask";
        String jsonBody = JSONObject.toJSONString(requestBody);
        OkhttpUtil.okHttpPostJson(url, jsonBody, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d("HooksActivity",e.toString());
                networkErrorShow(true,infoMsg);
            }
            @Override
            public void onResponse(String response) {
                Log.d("HooksActivity","requestTaskInfo: " + response);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A reply without msg makes getString return null, and the resulting exception
                    // is caught below, leading to the same error view as a non-ok reply.
                    if(jsonObject.getString("msg").equals("ok")){
                        // 解析外层 JSON
                        taskInfoJsonStr = jsonObject.getString("info");
                        RequestTaskInfo requestTaskInfo = jsonObject.getObject("info",RequestTaskInfo.class );
                        desc = requestTaskInfo.schema_data.desc;
                        issuer = requestTaskInfo.schema_data.issuer;
                        website = requestTaskInfo.schema_data.website;
                        taskId = requestTaskInfo.task;
                        hrCondition = requestTaskInfo.schema_data.hrCondition;
                        messageBox.setContent(HooksActivity.this, issuer, requestTaskInfo.schema_data.tips.message, hrCondition);
                        messageBox.showDialog();// 显示弹出框
                        floatingImageView.setVisibility(View.VISIBLE);
                        verifyDialog.setContent(issuer, desc);
                        // Must follow the assignment of taskInfoJsonStr above, because
                        // transGateInit parses it into the script argument.
                        transGateInit();
                    }
                    else {
                        networkErrorShow(true,infoMsg);
                    }
                } catch (Exception e) {
                    Log.d("HooksActivity",e.toString());
                    networkErrorShow(true,infoMsg);
                }
            }
        });
    }
    /**
     * Reads the asset line by line, restoring each newline, and evaluates it in the given WebView.
     * On any read error, the stack trace is printed and nothing is injected.
     */
    public void loadAndExecuteJavascript(WebView webView, String filename) {
        try {
            InputStream inputStream = getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder jsCode = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsCode.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
            // 执行 JavaScript 代码
            webView.evaluateJavascript(jsCode.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Produces a call like
     * transGateInit({"app_id":"a","schema_id":"s","taskInfo":{...},"chain_type":"c"}). taskInfo is
     * parsed so it is embedded as an object.
     */
    public void transGateInit(){
        // 構建 JSON 字符串
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", appId);
        jsonObject.put("schema_id", schemaId);
        jsonObject.put("taskInfo", JSONObject.parseObject(taskInfoJsonStr));
        jsonObject.put("chain_type", chainType);
        String jsonString = jsonObject.toJSONString();
        String js = String.format("transGateInit(%s)", jsonString);
        localWebView.evaluateJavascript(js, null);
    }

    /**
     * Wraps one request in an array of strings, so the script receives
     * {"requests":["{\"url\":...}"]}: each element is a JSON string the page must parse again.
     */
    public void pushRequest(String requests) {
        // 構建 JSON 字符串
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requests", new String[] { requests });
        String jsonString = jsonObject.toJSONString();
        String js = String.format("pushRequest(%s)", jsonString);
        localWebView.evaluateJavascript(js, null);
    }

    /**
     * A null account becomes the text "null" and is passed as the quoted string "null", not as a
     * JSON null.
     */
    public void transGateRun(){
        // 以 JSON 字符串字面量传入，避免 account 中的引号破坏脚本
        String js = String.format("transGateRun(%s)", JSONObject.toJSONString(String.valueOf(account)));
        localWebView.evaluateJavascript(js, null);
    }

    /**
     * Adds task_index, app_id and schema_id to the result and posts it to callbackUrl. The
     * database receives the unmodified result string, with task_id taken from it, and is written
     * only for installed apps.
     */
    public void postProof(String result){
        JSONObject resultJson = JSONObject.parseObject(result);
        resultJson.put("task_index", taskIndex);
        resultJson.put("app_id", appId);
        resultJson.put("schema_id", schemaId);
        if(!isInstantApp){
            dataRepository.insertOrUpdate(appId, schemaId,chainType, taskIndex,resultJson.getString("task_id"), account, callbackUrl, issuer, website, desc, true, result,hrCondition);
        }
        OkhttpUtil.okHttpPostJson(callbackUrl, resultJson.toJSONString(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d("HooksActivity","onFailure: " + e.toString());
                // A failed request shows the schema error layout, while a reply that is not msg
                // "ok", or cannot be parsed, shows the network error layout.
                showSchemaError();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject.getString("msg").equals("ok")) {
                        // 日志输出
                        LogUtils.saveSpecificLogToFile(HooksActivity.this);
                        showSuccessLayout();
                    } else {
                        networkErrorShow(true, infoMsg);
                    }
                } catch (Exception e) {
                    networkErrorShow(true, infoMsg);
                }
            }

        });
    }
}
