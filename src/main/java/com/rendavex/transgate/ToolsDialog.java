/*
 * Presents a full-width dialog anchored to the bottom of the screen, with a title and four action
 * rows. Cancel hides the dialog directly. Refresh, clear and switch-site each pass a fixed key
 * ("refresh", "clear", "switchSite") to the listener given at construction, and the dialog does
 * not hide itself on those.
 */
package com.rendavex.transgate;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ToolsDialog extends Dialog {
    public interface OnButtonClickListener {
        void onToolsButton(String type);
    }


    TextView titleTextView;

    public ToolsDialog(@NonNull Context context, OnButtonClickListener listener) {
        super(context, R.style.fullDialog);
        setContentView(R.layout.tools_modal);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnim);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            titleTextView = findViewById(R.id.siteTextView);
            // With a null listener, the three action rows do nothing when tapped. Only cancel or a
            // touch outside closes the dialog then.
            findViewById(R.id.cancelLayout).setOnClickListener(v -> {
                hideDialog();
            });
            findViewById(R.id.refreshLayout).setOnClickListener(v -> {
                if (listener != null) listener.onToolsButton("refresh");
            });
            findViewById(R.id.clearLayout).setOnClickListener(v -> {
                if (listener != null) listener.onToolsButton("clear");
            });
            findViewById(R.id.switchLayout).setOnClickListener(v -> {
                if (listener != null) listener.onToolsButton("switchSite");
            });
        }
    }

    /**
     * The title is written into the site text view only when the dialog opens. Calling this while
     * the dialog is already visible leaves the old title in place.
     */
    public void showDialog(String title) {
        if (!isShowing()) {
            titleTextView.setText(title);
            show();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            hide();
        }
    }
}
