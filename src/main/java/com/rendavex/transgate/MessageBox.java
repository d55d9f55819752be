/*
 * A full-width dialog anchored to the bottom of the screen that shows a title, tip text, a logo
 * loaded by Picasso and one row per condition string. The constructor inflates and sizes it.
 * setContent fills it before showDialog, and the confirm button or hideDialog hides it again. The
 * show and hide calls are guarded by isShowing, so repeated calls do nothing.
 */
package com.rendavex.transgate;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MessageBox extends Dialog {
    TextView titleTextView;
    TextView contentTextView;
    ImageView logoImageView;
    LinearLayout hrConditionLayout;

    public MessageBox(Context context) {
        super(context, R.style.fullDialog);

        setContentView(R.layout.message_box);//设置视图

        View confirmButton;

        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);//设置false点击外部不消失
        Window dialogWindow = getWindow();

        // The views are looked up only when a window exists; setContent depends on these fields
        // being set.
        if (dialogWindow != null) {

            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);//进出场动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics();
            // The dialog spans the full screen width in pixels, and its height wraps its content.
            lp.width = d.widthPixels;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);//设置点确定取消的监听。
            confirmButton = findViewById(R.id.confirm_button);
            confirmButton.setOnClickListener(v -> {
                hideDialog();
            });

            logoImageView = findViewById(R.id.logoImageView);
            titleTextView = findViewById(R.id.titleTextView);
            contentTextView = findViewById(R.id.contentTextView);
            hrConditionLayout = findViewById(R.id.hrConditionLayout);
        }
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void setContent(Context context, String title, String tips, String[] data) {
        titleTextView.setText(title);
        contentTextView.setText(tips);

        // 设置Logo
        String logoUrl = "https://backend.vendor.example/datasource/"+ title.toLowerCase().replaceAll("[ .]", "-") +".png";
        Picasso.get().load(logoUrl).placeholder(R.mipmap.logo).into(logoImageView);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows from an earlier call are cleared, so a reused dialog does not pile up conditions.
        // An empty array leaves the list blank.
        hrConditionLayout.removeAllViews();
        for (String item : data) {
            View itemView = inflater.inflate(R.layout.hrcondition, hrConditionLayout, false);
            TextView textView = itemView.findViewById(R.id.list_item_text);
            textView.setText(item);
            hrConditionLayout.addView(itemView);
        }
    }
    /**
     * hide keeps the dialog instance, so it can be refilled and shown again.
     */
    public void hideDialog() {
        if (isShowing()) {
            hide();
        }
    }
}
