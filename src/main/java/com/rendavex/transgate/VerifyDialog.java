/*
 * Drives a bottom-sheet verification prompt. setContent fills in the title, the tips and a logo
 * loaded by Picasso, a confirm card runs the caller's action, and setLoading swaps that card for a
 * loading card. The isLoading flag is shared between setLoading and the sheet callback, so while
 * loading is on, the sheet cannot be dragged down or cancelled by an outside touch. The view
 * fields are looked up in the constructor, and setContent and setVerifyMsg rely on them being
 * found there.
 */
package com.rendavex.transgate;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

public class VerifyDialog extends BottomSheetDialog {

    private boolean isLoading = false;

    public VerifyDialog(Context context) {
        super(context, R.style.fullDialog);
        setContentView(R.layout.verify_dialog);
        setCanceledOnTouchOutside(true);

        // While loading is on, any drag is answered by forcing the sheet back to expanded, so the
        // user cannot swipe it away until setLoading(false) is called.
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet));
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(isLoading) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Callback for sliding states of the bottom sheet
            }
        });

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnim);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            logoImageView = findViewById(R.id.logoImageView);
            titleTextView = findViewById(R.id.titleTextView);
            contentTextView = findViewById(R.id.contentTextView);
            verifyMsgTextView = findViewById(R.id.verifyMsgTextView);
        }
    }

    ImageView logoImageView;
    TextView contentTextView;
    TextView titleTextView;
    TextView verifyMsgTextView;

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void setContent(String title, String tips) {
        titleTextView.setText(title);
        contentTextView.setText(tips);
        // Each new content resets the status line, discarding any message set earlier through
        // setVerifyMsg.
        verifyMsgTextView.setText("Generating proof...");

        // The logo file name comes from the title, lowercased, with each space and dot turned into
        // a hyphen; for example, "Foo Bar.io" becomes "foo-bar-io". Picasso shows the app logo as
        // a placeholder until the image arrives.
        String logoId = title.toLowerCase().replaceAll("[ .]", "-");
        String logoUrl = "https://backend.provider.example/datasource/" + logoId + ".png";
        Picasso.get().load(logoUrl).placeholder(R.mipmap.logo).into(logoImageView);
    }

    public void setVerifyMsg(String msg) {
        verifyMsgTextView.setText(msg);
    }

    public void hideDialog() {
        if (isShowing()) {
            hide();
        }
    }

    public void setOnConfirmButtonClickListener(View.OnClickListener listener) {
        CardView confirmButton = findViewById(R.id.verifyCardView);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        CardView verifyCardView = findViewById(R.id.verifyCardView);
        CardView loadingCardView = findViewById(R.id.loadingCardView);
        // Exactly one of the two cards is visible. Loading shows the loading card and hides the
        // confirm card, and the reverse happens when loading ends.
        if(verifyCardView != null && loadingCardView != null) {
            verifyCardView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            loadingCardView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        // Outside taps cancel the sheet only when loading is off, matching the drag lock set up in
        // the constructor.
        setCanceledOnTouchOutside(!isLoading);
    }
}
