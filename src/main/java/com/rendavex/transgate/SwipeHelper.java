/*
 * Adds swipe-left action buttons to a RecyclerView's rows, acting as the ItemTouchHelper callback
 * its constructor attaches. While a row is swiped, onChildDraw asks the subclass's
 * instantiateUnderlayButton for that row's buttons, draws them in the strip the row uncovers, and
 * caps the slide at their total width. Drawing records each button's hit rectangle and row
 * position. onSwiped keeps the swiped row in swipedPos and its buttons in buttons, and the list's
 * touch listener tests each finger-up against them: it calls the hit button's listener or, on a
 * miss, resets the state and rebinds the row.
 */
package com.rendavex.transgate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row left reveals the buttons that instantiateUnderlayButton gives for it, drawn under the
 * row; a tap on a revealed button calls its listener with the row's adapter position. A tap anywhere
 * else puts the row back.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * 80 dp converted to pixels; at density 2.0 each button is 160 px wide.
     */
    private final int buttonWidth;
    /**
     * Buttons of the row at swipedPos, the only ones onTouch tests for taps; swipes and recover
     * replace the list with a new one.
     */
    private List<UnderlayButton> buttons = new ArrayList<>();
    /**
     * -1 when no row is held open.
     */
    private int swipedPos = -1;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // Drag flags 0 and swipe flag LEFT: rows can only be swiped left.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        this.buttonWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        // Replaces any touch listener already set on the list; returning false from it lets the
        // list and ItemTouchHelper still handle the event.
        recyclerView.setOnTouchListener(this::onTouch);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    private boolean onTouch(View view, MotionEvent e) {
        // Only a finger-up while a row is open can hit a button; down and move events pass
        // through.
        if (swipedPos < 0 || e.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        for (UnderlayButton button : buttons) {
            if (button.onClick(e.getX(), e.getY())) {
                return true;
            }
        }
        // A finger-up outside every button closes the open row, and returning false still lets the
        // list handle the event normally.
        recover();
        return false;
    }

    private void recover() {
        // The position is copied first because the state is reset before the row is rebound.
        int pos = swipedPos;
        swipedPos = -1;
        buttons = new ArrayList<>();
        // Skips the rebind when the row is gone: if row 1 of a two-row list was deleted, the count
        // is 1 and position 1 is not notified.
        if (recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Dragging is disabled, so no move is ever accepted.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition gives -1 (NO_POSITION) for a row being removed, which then leaves
        // swipedPos at the "none" value.
        int pos = viewHolder.getAdapterPosition();
        // Swiping a second row closes the first, so at most one row is open at a time.
        if (swipedPos >= 0 && swipedPos != pos) {
            recover();
        }
        swipedPos = pos;
        buttons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, buttons);
    }

    /**
     * With 160 px buttons on a 1080 px row this returns 80/1080, about 0.074 of the row width.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // half a button's width reveals the buttons
        return 0.5f * buttonWidth / Math.max(1, viewHolder.itemView.getWidth());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;
        float translationX = dX;
        // Buttons are drawn only while a row still in the adapter is swiped left; in other states
        // the row is drawn as ItemTouchHelper would draw it.
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = buttons;
            // A row that is not the open one gets a temporary list of buttons, so they show while
            // the finger moves, but onTouch never tests these.
            if (pos != swipedPos) {
                rowButtons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, rowButtons);
            }
            // The row stops where its buttons end.
            translationX = Math.max(dX, -rowButtons.size() * buttonWidth);
            float right = itemView.getRight();
            // The uncovered strip is split equally, right to left from the row's right edge: two
            // buttons with the row slid 320 px are 160 px each. max(1, …) avoids dividing by zero
            // when there are no buttons.
            float width = -translationX / Math.max(1, rowButtons.size());
            for (UnderlayButton button : rowButtons) {
                button.onDraw(context, c, new RectF(right - width, itemView.getTop(), right, itemView.getBottom()), pos);
                right -= width;
            }
        }
        // Passing the capped translation on keeps the row from sliding past its buttons.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Called once from onSwiped and again on each frame for a swiped row that isn't the open one;
     * the first button added is drawn at the right edge.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * One action in the uncovered strip: a fill color, an optional icon and label, and a listener
     * that receives the row position the button was last drawn for.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        /**
         * Null until the button is first drawn, so a button never drawn can't be hit.
         */
        private RectF clickRegion;
        private int pos;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * Tests against the rectangle from the latest draw, which uses the row's coordinates
         * inside the list, the same frame as the list's touch events.
         */
        boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        void onDraw(Context context, Canvas c, RectF rect, int pos) {
            Paint paint = new Paint();
            paint.setColor(color);
            c.drawRect(rect, paint);
            // An imageResId of 0 means no icon.
            Drawable image = imageResId != 0 ? ContextCompat.getDrawable(context, imageResId) : null;
            if (image != null) {
                // The icon is a centred square three quarters of the shorter side: a 160 x 120
                // rectangle gives a 90 px icon.
                int size = (int) Math.min(rect.width(), rect.height()) * 3 / 4;
                int left = (int) (rect.centerX() - size / 2f), top = (int) (rect.centerY() - size / 2f);
                image.setBounds(left, top, left + size, top + size);
                image.draw(c);
            }
            if (text != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
                paint.setTextAlign(Paint.Align.CENTER);
                // The label's baseline sits at the vertical centre of the button.
                c.drawText(text, rect.centerX(), rect.centerY(), paint);
            }
            clickRegion = rect;
            this.pos = pos;
        }
    }
}
