/*
 * Receives calls from JavaScript running in a HooksActivity WebView and turns them into UI actions
 * on that activity. JavascriptInterface methods run on a WebView background thread, so each method
 * posts its work with runOnUiThread. Every action checks that the context is a HooksActivity; the
 * context must be an Activity in any case, because of the cast. The string flags "false" and
 * "true" select which branch runs.
 */
package com.rendavex.transgate;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

public class CalculationWebViewJavaScriptInterface {

    private final Context context;

    public CalculationWebViewJavaScriptInterface(Context context) {
        this.context = context;//给context赋值
    }

    @JavascriptInterface
    public void transGateInit(final String data) {
        // "false" reports a failed init and shows the network error with the activity's infoMsg;
        // any other value loads the activity's website.
        if(data.equals("false")) {
            ((Activity) context).runOnUiThread(() -> {
                if (context instanceof HooksActivity) {
                    ((HooksActivity) this.context).networkErrorShow(true, ((HooksActivity) this.context).infoMsg);
                }
            });
        }else{
            ((Activity) context).runOnUiThread(() -> {
                if (context instanceof HooksActivity) {
                    ((HooksActivity)this.context).displayWebView.loadUrl(((HooksActivity)this.context).website);
                }
            });
        }
    }
    @JavascriptInterface
    public void transGateRun(final String data) {
        // "false" reports a schema error; any other value is treated as a proof payload.
        if(data.equals("false")) {
            ((Activity) context).runOnUiThread(() -> {
                if (context instanceof HooksActivity) {
                    ((HooksActivity)this.context).showSchemaError();
                }
            });
        }else{
            ((Activity) context).runOnUiThread(() -> {
                if (context instanceof HooksActivity) {
                    try{
                        // The parse result is discarded and serves only to check the payload. Text
                        // that is not JSON is shown as the error message itself instead of being
                        // posted.
                        JSONObject.parseObject(data);
                        ((HooksActivity)this.context).postProof(data);
                    }catch (Exception e) {
                        ((HooksActivity) this.context).networkErrorShow(true, data);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void pushRequsetResult(final String data) {
        // Only "true" triggers anything; every other value is ignored.
        if(data.equals("true")) {
            ((Activity) context).runOnUiThread(() -> {
                if (context instanceof HooksActivity) {
                    ((HooksActivity)this.context).isVerify = true;
                    // lockAlert makes the verify flow start once, even if the script reports true
                    // repeatedly.
                    if(!((HooksActivity)this.context).lockAlert) {
                        ((HooksActivity)this.context).lockAlert = true;
                        ((HooksActivity)this.context).messageBox.hideDialog();
                        ((HooksActivity)this.context).showVerifyRendaVex();
                    }
                }
            });
        }
    }
    @JavascriptInterface
    public void printMessages(String msg) {
        ((Activity) context).runOnUiThread(() -> {
            // Forwards progress text from the page to the open verify dialog.
            if (context instanceof HooksActivity) {
                ((HooksActivity) this.context).verifyDialog.setVerifyMsg(msg);
            }
        });
    }
}
