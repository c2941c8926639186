/*
 * Splits its height into one equal row per entry of LETTERS and draws each letter centred in its
 * row. Each touch's y is mapped to a row, and that row's letter goes to the listener.
 */
package com.draritro.rotationmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws the letters A-Z down the side and reports the letter under the finger. */
public class WaveSideBarView extends View {

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    public static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("");

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnTouchLetterChangeListener listener;

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the row's bottom minus the paint descent. With height 520 and
            // 26 letters, each row is 20 px and A's baseline is 20 minus the descent.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If LETTERS holds the 26 letters, height 520 and y 130 give 130 / 520 * 26 = 6.5,
        // truncated to 6, which is G. The clamp keeps a finger dragged above or below the view on
        // A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (listener != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
            listener.onLetterChange(LETTERS[index]);
        }
        // Returning true claims the whole gesture, so move events keep arriving.
        return true;
    }
}
