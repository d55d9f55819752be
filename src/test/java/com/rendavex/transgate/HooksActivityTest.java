/*
 * Drives HooksActivity from a link intent through obtaining a task, running the proof library and
 * showing the outcome. The activity uses two WebViews: a hidden one, local, that loads the
 * installed library page verify.html, and a visible one, display, for the website. Robolectric
 * runs no page code, so the tests play both sides. They fire the clients' callbacks, call the
 * library's Android bridge to answer the activity, and read the JavaScript the activity last
 * evaluated in each view. Tests that work with the views call start first, since it sets activity,
 * local, display and library; StandInServers is started before every test and supplies the
 * callback URL.
 */
package com.rendavex.transgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.window.WindowOnBackInvokedDispatcher;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavex.transgate.entity.DataEntity;
import com.rendavex.transgate.entity.DataRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import stubs.StandInServers;

/** The verification screen, with the WebViews' part done by hand: their client callbacks and "Android" bridges. */
@RunWith(RobolectricTestRunner.class)
public class HooksActivityTest {
    /**
     * The page the display view should open for schema-account-age once the library reports a
     * successful init.
     */
    private static final String WEBSITE = "https://www.datasource.example/account";
    /**
     * Set by start, and replaced by any test that builds its own activity.
     */
    private HooksActivity activity;
    /**
     * local is the activity's hidden WebView holding the library; display is the on-screen
     * R.id.webView.
     */
    private WebView local, display;
    /**
     * The object the activity registered as "Android" on local; calling its methods plays the
     * library's replies back to the activity.
     */
    private CalculationWebViewJavaScriptInterface library;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        StandInServers.start();
        // Android creates the app's providers at start; Robolectric on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.rendavex.transgate.com.squareup.picasso").close();
    }

    /**
     * Carries all six extras a scanned link holds; schema and task vary so that tests can choose
     * an unknown schema or an empty task.
     */
    private static Intent link(String schemaId, String taskId) {
        return new Intent(RuntimeEnvironment.getApplication(), HooksActivity.class).putExtra("app_id", "app-1")
                .putExtra("schema_id", schemaId).putExtra("chain_type", "evm").putExtra("account", "0xabc")
                .putExtra("task_id", taskId).putExtra("callback_url", StandInServers.CALLBACK_URL);
    }

    /** Starts the screen, waits for the library install and finishes loading verify.html. */
    private void start(String schemaId) throws Exception {
        // setup() takes the activity through create, start and resume with the link as its intent.
        activity = Robolectric.buildActivity(HooksActivity.class, link(schemaId, "task-9")).setup().get();
        local = TestSupport.field(activity, "localWebView");
        display = activity.findViewById(R.id.webView);
        // Nothing is loaded into local until the library is installed, so a non-null last URL
        // shows that the install is done.
        TestSupport.waitUntil(() -> shadowOf(local).getLastLoadedUrl() != null);
        library = (CalculationWebViewJavaScriptInterface) shadowOf(local).getJavascriptInterface("Android");
        // The load never actually runs, so its finish is reported by hand; the activity's calls
        // into the library start from this callback.
        shadowOf(local).getWebViewClient().onPageFinished(local, shadowOf(local).getLastLoadedUrl());
    }

    private void startWithTask() throws Exception {
        start("schema-account-age");
        // The message box opens once the task for the schema has been obtained, and the tests
        // treat that as the point to begin.
        TestSupport.waitUntil(() -> activity.messageBox.isShowing());
    }

    private void callDisplayBridge(String method, String data) throws Exception {
        // The display view's bridge, which is the object the script injected into the website
        // calls.
        Object bridge = shadowOf(display).getJavascriptInterface("Android");
        // getMethod finds only public methods, and setAccessible lets the call through even when
        // the bridge's class itself is not public.
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, data);
        TestSupport.waitUntil(() -> true);
    }

    /**
     * A main-frame GET without headers for the given URL, which is enough for the client's
     * intercept and HTTP-error callbacks.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /**
     * Returns the script most recently passed to evaluateJavascript on the view, as Robolectric
     * records it.
     */
    private static String lastJs(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void capturesARequestBuildsTheProofAndPostsIt() throws Exception {
        startWithTask();
        // The library page is loaded from the app's files/www folder, and its version is recorded
        // under HTMLVersion in the HTMLLoader preferences.
        assertTrue(shadowOf(local).getLastLoadedUrl().endsWith("/files/www/verify.html"));
        assertEquals("1.0.1", activity.getSharedPreferences("HTMLLoader", 0).getString("HTMLVersion", null));
        // The title and instructions come from the task for schema-account-age, and the layout
        // gets one row per condition, two here.
        assertEquals("Data Source Example", activity.messageBox.titleTextView.getText().toString());
        assertEquals("Sign in to Data Source Example, then open your account page.", activity.messageBox.contentTextView.getText().toString());
        assertEquals(2, activity.messageBox.hrConditionLayout.getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.floatingImageView));
        // After the page finishes, the activity calls transGateInit in local with the task id from
        // the intent.
        assertTrue(lastJs(local), lastJs(local).startsWith("transGateInit(") && lastJs(local).contains("\"task\":\"task-9\""));

        // A successful init makes the activity open the website in display.
        library.transGateInit("true");
        TestSupport.waitUntil(() -> WEBSITE.equals(shadowOf(display).getLastLoadedUrl()));
        // The website's own request is forwarded to the library through pushRequest.
        shadowOf(display).getWebViewClient().shouldInterceptRequest(display, request(WEBSITE));
        assertTrue(lastJs(local).startsWith("pushRequest(") && lastJs(local).contains(WEBSITE));
        // At page start the activity injects a script into the page that uses fetch.
        shadowOf(display).getWebViewClient().onPageStarted(display, WEBSITE, null);
        assertTrue(lastJs(display).contains("fetch"));
        // Plays that script reporting an API call; the call's URL, method, headers and body also
        // go to the library through pushRequest.
        callDisplayBridge("handleRequest", "{\"url\":\"https://api.datasource.example/v1/me\",\"method\":\"GET\",\"requestHeaders\":{},\"requestBody\":\"\"}");
        assertTrue(lastJs(local).startsWith("pushRequest(") && lastJs(local).contains("api.datasource.example/v1/me"));

        // The library reports a matching request, so the message box gives way to the verify
        // dialog.
        library.pushRequsetResult("true");
        TestSupport.waitUntil(() -> activity.verifyDialog.isShowing());
        assertFalse(activity.messageBox.isShowing());
        // Tapping the verify card runs the proof with the account from the link and shows the
        // loading card.
        activity.verifyDialog.findViewById(R.id.verifyCardView).performClick();
        assertEquals("transGateRun(\"0xabc\")", lastJs(local));
        assertEquals(View.VISIBLE, activity.verifyDialog.findViewById(R.id.loadingCardView).getVisibility());
        // Progress text from the library is shown in the dialog as given.
        library.printMessages("Hashing response...");
        TestSupport.waitUntil(() -> activity.verifyDialog.verifyMsgTextView.getText().toString().equals("Hashing response..."));

        // A JSON result counts as success: the success layout shows, and the record for app,
        // schema and chain is saved with verify set and the result stored verbatim.
        library.transGateRun("{\"task_id\":\"task-9\",\"status\":200}");
        TestSupport.waitUntil(() -> visibility(R.id.successLayout) == View.VISIBLE);
        DataRepository records = new DataRepository(activity);
        // join is used rather than get inside the lambda, since get throws checked exceptions that
        // a lambda condition cannot throw.
        TestSupport.waitUntil(() -> !records.getDataByAppIdOrSchemaId("app-1", "schema-account-age", "evm").join().isEmpty());
        List<DataEntity> saved = records.getDataByAppIdOrSchemaId("app-1", "schema-account-age", "evm").get();
        assertTrue(saved.get(0).getVerify());
        assertEquals("{\"task_id\":\"task-9\",\"status\":200}", saved.get(0).getRun_result());
    }

    @Test
    public void libraryFailuresShowTheirErrorLayouts() throws Exception {
        startWithTask();
        // The result "false" selects the schema error layout.
        library.transGateRun("false");
        TestSupport.waitUntil(() -> visibility(R.id.schemaErrorLayout) == View.VISIBLE);
        // Text that is neither "false" nor JSON, such as this, selects the info layout and is
        // shown as its message.
        library.transGateRun("Proof failed: offline");
        TestSupport.waitUntil(() -> visibility(R.id.infoLayout) == View.VISIBLE);
        TextView message = activity.findViewById(R.id.infoLayout).findViewById(R.id.messageTextView);
        assertEquals("Proof failed: offline", message.getText().toString());
    }

    @Test
    public void tryAgainAfterAFailedProofListsEachConditionOnce() throws Exception {
        startWithTask();
        library.pushRequsetResult("true");
        TestSupport.waitUntil(() -> activity.verifyDialog.isShowing());
        // The proof fails after the verify dialog has opened.
        library.transGateRun("Proof failed: site changed");
        TestSupport.waitUntil(() -> visibility(R.id.infoLayout) == View.VISIBLE);
        // Try again restarts the flow, and the page finish is reported by hand again because the
        // load itself never runs.
        activity.findViewById(R.id.infoLayout).findViewById(R.id.TryAgain).performClick();
        shadowOf(local).getWebViewClient().onPageFinished(local, shadowOf(local).getLastLoadedUrl());
        TestSupport.waitUntil(() -> activity.messageBox.isShowing());
        // There are still two rows: restarting replaces the condition rows instead of adding a
        // second set.
        assertEquals(2, activity.messageBox.hrConditionLayout.getChildCount());
    }

    @Test
    public void failingTaskShowsTheNetworkErrorAndTryAgainReloads() throws Exception {
        // A schema the task lookup does not know ends in the info layout instead of the message
        // box.
        start("unknown-schema");
        TestSupport.waitUntil(() -> visibility(R.id.infoLayout) == View.VISIBLE);
        activity.findViewById(R.id.infoLayout).findViewById(R.id.TryAgain).performClick();
        assertEquals(View.GONE, visibility(R.id.infoLayout));
        // Try again hides the error and reloads the library page once.
        assertEquals(1, shadowOf(local).getReloadInvocations());
    }

    @Test
    public void emptyExtrasShowTheInstantAppLayout() {
        // An empty task id is enough to show the instant-app layout and hide the tools button.
        activity = Robolectric.buildActivity(HooksActivity.class, link("schema-account-age", "")).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.instant_app));
        assertEquals(View.GONE, visibility(R.id.toolsImageView));
        // a link without one of the extras at all
        Intent noChain = link("schema-account-age", "task-9");
        // A missing extra is handled the same way as an empty one.
        noChain.removeExtra("chain_type");
        activity = Robolectric.buildActivity(HooksActivity.class, noChain).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.instant_app));
    }

    @Test
    public void toolsMenuSwitchesTheSiteRefreshesAndClearsCookies() throws Exception {
        startWithTask();
        library.transGateInit("true");
        // The tools button opens a dialog whose first item offers the other site mode, which is
        // desktop while in mobile mode.
        activity.findViewById(R.id.toolsImageView).performClick();
        ToolsDialog tools = (ToolsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Desktop site", tools.titleTextView.getText().toString());
        // Loading a blank page first means the last-URL check below proves that the switch
        // reloaded the website.
        display.loadUrl("about:blank");
        tools.findViewById(R.id.switchLayout).performClick();
        // Desktop mode swaps in a desktop browser user agent; the dialog, opened again, then
        // offers the mobile site.
        assertTrue(display.getSettings().getUserAgentString().contains("Macintosh"));
        assertEquals(WEBSITE, shadowOf(display).getLastLoadedUrl());
        activity.findViewById(R.id.toolsImageView).performClick();
        assertEquals("Mobile site", tools.titleTextView.getText().toString());

        display.loadUrl("about:blank");
        // Refresh loads the website again.
        tools.findViewById(R.id.refreshLayout).performClick();
        assertEquals(WEBSITE, shadowOf(display).getLastLoadedUrl());

        CookieManager.getInstance().setCookie(WEBSITE, "session=1");
        activity.findViewById(R.id.toolsImageView).performClick();
        tools.findViewById(R.id.clearLayout).performClick();
        // Cookie removal completes later, so the test waits for the site's cookie to be gone.
        TestSupport.waitUntil(() -> CookieManager.getInstance().getCookie(WEBSITE) == null);
    }

    @Test
    public void pageErrorsProgressAndPopUps() throws Exception {
        startWithTask();
        library.transGateInit("true");
        TestSupport.waitUntil(() -> WEBSITE.equals(shadowOf(display).getLastLoadedUrl()));
        // An HTTP error on the main page replaces it with the bundled blank page.
        shadowOf(display).getWebViewClient().onReceivedHttpError(display, request(WEBSITE),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        String blank = shadowOf(display).getLastLoadedUrl();
        assertTrue(blank, blank.endsWith("/files/www/webviewBlank.html"));
        // Once that page finishes, the activity hands it the error text, the status code and the
        // site's origin.
        shadowOf(display).getWebViewClient().onPageFinished(display, blank);
        assertTrue(lastJs(display), lastJs(display).contains("\"Bad Gateway Error\"") && lastJs(display).contains("\"502\"")
                && lastJs(display).contains("\"https://www.datasource.example\""));
        // The blank page's refresh button, called through the bridge, reopens the website.
        callDisplayBridge("blankRefresh", "");
        assertEquals(WEBSITE, shadowOf(display).getLastLoadedUrl());

        // the website may not load insecure content into its secure pages, nor use the camera or microphone unasked
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, display.getSettings().getMixedContentMode());
        String[] answer = new String[1];
        // The website asks for camera and microphone, and the chrome client must deny the request
        // rather than grant it.
        shadowOf(display).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(WEBSITE); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "granted"; }
            public void deny() { answer[0] = "denied"; }
        });
        assertEquals("denied", answer[0]);

        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Progress below 100 shows the bar at that value, and 100 hides it.
        shadowOf(display).getWebChromeClient().onProgressChanged(display, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(display).getWebChromeClient().onProgressChanged(display, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // As the platform passes it, a pop-up request arrives as a message holding a
        // WebViewTransport for the new view.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()));
        opened.obj = display.new WebViewTransport();
        shadowOf(display).getWebChromeClient().onCreateWindow(display, false, true, opened);
        // The pop-up is added as a child of display and keeps the same mixed-content rule.
        assertEquals(1, display.getChildCount());
        WebView popup = (WebView) display.getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, popup.getSettings().getMixedContentMode());
        // When the pop-up finishes loading this sign-in URL, it is removed again.
        shadowOf(popup).getWebViewClient().onPageFinished(popup, "https://accounts.google.com/gsi/transform");
        assertEquals(0, display.getChildCount());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() throws Exception {
        // the manifest's android:enableOnBackInvokedCallback, which Robolectric does not read from it
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        startWithTask();
        // With history in display, a finished page shows the close button.
        shadowOf(display).setCanGoBack(true); // the page's own history
        shadowOf(display).getWebViewClient().onPageFinished(display, WEBSITE);
        assertEquals(View.VISIBLE, visibility(R.id.closeButton));
        // the system's back, as Android 13+ dispatches it
        ((WindowOnBackInvokedDispatcher) activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher())
                .getTopCallback().onBackInvoked();
        // Back is spent on one step of the page's history, and the screen stays open.
        assertEquals(1, shadowOf(display).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(display).setCanGoBack(false);
        // Without history, the back button closes the screen.
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
