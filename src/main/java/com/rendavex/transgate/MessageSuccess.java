/*
 * Shows a full-width bottom sheet that lists one centered text row per string passed in and closes
 * from its confirm button. The constructor inflates the layout and caches the row container.
 * showDialog then rebuilds the rows each time the sheet opens, so callers must pass the full list
 * every time.
 */
package com.rendavex.transgate;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MessageSuccess extends BottomSheetDialog {

    LayoutInflater inflater;
    LinearLayout hrConditionLayout;

    public MessageSuccess(Context context) {
        super(context, R.style.fullDialog);
        setContentView(R.layout.message_success);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnim);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // The confirm button only hides the sheet. The sheet stays built and can be shown
            // again through showDialog.
            findViewById(R.id.confirm_button).setOnClickListener(v -> {
                hideDialog();
            });

            hrConditionLayout = findViewById(R.id.hrConditionLayout);
            inflater = LayoutInflater.from(context);
        }
    }

    public void showDialog(Context context, String[] hrCondition) {
        if (!isShowing()) {
            show();
            // Rows from an earlier showing are cleared first, so a second call with {"A", "B"}
            // yields two rows, not four. A call made while the sheet is already open skips all of
            // this and keeps the old rows. An empty array leaves the list blank.
            hrConditionLayout.removeAllViews();
            for (int i = 0; i < hrCondition.length; i++) {
                String content = hrCondition[i];
                TextView textView = new TextView(context);
                textView.setText(content);
                textView.setTextSize(16f);
                textView.setTextColor(Color.parseColor("#222222"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                hrConditionLayout.addView(textView);
            }
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            hide();
        }
    }
}
