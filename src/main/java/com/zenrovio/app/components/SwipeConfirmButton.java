/*
 * Implements a swipe-to-confirm control that draws a track, a centred label and a square thumb the
 * user drags to the right. onTouchEvent moves thumbX and fades the label as the thumb travels. On
 * release, a thumb past 85% of its travel animates to the end and marks the control confirmed, and
 * anything shorter springs back to the start. onDraw renders purely from thumbX, isConfirmed and
 * textPaint, so every state change ends in invalidate(). The listener fires 300 ms after
 * confirmation, and reset() returns the control to its initial state.
 */
package com.zenrovio.app.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zenrovio.app.R;

public class SwipeConfirmButton extends View {

    public interface OnSwipeCompleteListener {
        void onSwipeComplete();
    }

    private Drawable trackDrawable;
    private Drawable thumbDrawable;
    private Drawable chevronDrawable;
    private Paint textPaint;
    /**
     * Thumb offset in pixels from its resting spot, kept between 0 and maxThumbX by the touch
     * handler.
     */
    private float thumbX = 0;
    private boolean isDragging = false;
    /**
     * Once set, every touch is swallowed until reset() clears it.
     */
    private boolean isConfirmed = false;
    private String labelText = "Swipe to Confirm Booking";
    /**
     * Inset in pixels on every side of the thumb, which is a square with side height minus twice
     * this value; e.g. with h=120 the thumb is 100 px.
     */
    private int thumbPadding = 10; // Adjustable padding
    private OnSwipeCompleteListener listener;
    /**
     * Held so that reset() can cancel a slide that is still running.
     */
    private ValueAnimator thumbAnim;

    public SwipeConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#8E8E93"));
        // The size is in raw pixels, not scaled for screen density.
        textPaint.setTextSize(45f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        trackDrawable = ContextCompat.getDrawable(context, R.drawable.bg_swipe_track);
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.bg_swipe_thumb);
        chevronDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_media_next);
    }

    public void setOnSwipeCompleteListener(OnSwipeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the track gets its bounds here, because the thumb and chevron move and are
        // re-bounded on every draw.
        if (trackDrawable != null) trackDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (trackDrawable != null) trackDrawable.draw(canvas);

        float xPos = w / 2f;
        // Shifts the baseline so the text is vertically centred; ascent is negative, so ascent -40
        // and descent 10 give yPos = h/2 + 15.
        float yPos = h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2f);
        canvas.drawText(isConfirmed ? "Confirmed!" : labelText, xPos, yPos, textPaint);

        // Worked example: h=120 and thumbX=50 give thumbSize 100 and bounds left 60, top 10, right
        // 160, bottom 110.
        int thumbSize = h - thumbPadding * 2;
        int l = (int) thumbX + thumbPadding;
        int t = thumbPadding;
        int r = l + thumbSize;
        int b = h - thumbPadding;

        if (thumbDrawable != null) {
            thumbDrawable.setBounds(l, t, r, b);
            thumbDrawable.draw(canvas);
        }

        // The chevron is half the thumb's size, centred inside it, and is no longer drawn once the
        // control is confirmed.
        if (chevronDrawable != null && !isConfirmed) {
            int cSize = thumbSize / 2;
            int cl = l + (thumbSize / 2) - (cSize / 2);
            int ct = h / 2 - (cSize / 2);
            chevronDrawable.setBounds(cl, ct, cl + cSize, ct + cSize);
            chevronDrawable.setTint(Color.WHITE);
            chevronDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isConfirmed) return true;

        int w = getWidth();
        int h = getHeight();
        int thumbSize = h - thumbPadding * 2;
        // Farthest travel leaves one padding gap on the right; e.g. w=600 and h=120 give maxThumbX
        // = 600-100-20 = 480.
        int maxThumbX = w - thumbSize - (thumbPadding * 2);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts only when the press lands on the thumb's horizontal span, but
                // DOWN is always consumed so that later MOVE and UP events still arrive.
                if (event.getX() >= thumbX && event.getX() <= thumbX + thumbSize + thumbPadding * 2) {
                    isDragging = true;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Centres the thumb under the finger, then clamps it to 0..maxThumbX.
                    thumbX = event.getX() - (thumbSize / 2f);
                    if (thumbX < 0) thumbX = 0;
                    if (thumbX > maxThumbX) thumbX = maxThumbX;

                    // The label's opacity falls linearly with progress, e.g. thumbX 240 of 480
                    // gives alpha 127.
                    float p = thumbX / maxThumbX;
                    int textAlpha = (int)((1.0f - p) * 255);
                    textPaint.setAlpha(Math.max(0, textAlpha));
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // Confirmation needs more than 85% of the travel, i.e. past 408 px when
                    // maxThumbX is 480.
                    if (thumbX > maxThumbX * 0.85f) {
                        animateThumbTo(maxThumbX, true);
                    } else {
                        animateThumbTo(0, false);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void animateThumbTo(final float target, final boolean confirm) {
        ValueAnimator anim = thumbAnim = ValueAnimator.ofFloat(thumbX, target);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(valueAnimator -> {
            thumbX = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        anim.start();

        // The confirmed state is set immediately, while the slide is still running, and the
        // listener is delayed by the same 300 ms as the animation.
        if (confirm) {
            isConfirmed = true;
            textPaint.setAlpha(255);
            textPaint.setColor(Color.parseColor("#34C759"));
            if (listener != null) {
                postDelayed(() -> listener.onSwipeComplete(), 300);
            }
        } else {
            // Fades the label from its current alpha back to fully opaque over the same 300 ms as
            // the thumb's return.
            ValueAnimator textAnim = ValueAnimator.ofInt(textPaint.getAlpha(), 255);
            textAnim.setDuration(300);
            textAnim.addUpdateListener(valueAnimator -> {
                textPaint.setAlpha((int) valueAnimator.getAnimatedValue());
                invalidate();
            });
            textAnim.start();
        }
    }

    /**
     * Stops the thumb's slide, snaps it back without animation and restores the grey, opaque label
     * so the control can be swiped again.
     */
    public void reset() {
        if (thumbAnim != null) thumbAnim.cancel();
        isConfirmed = false;
        thumbX = 0;
        textPaint.setAlpha(255);
        textPaint.setColor(Color.parseColor("#8E8E93"));
        invalidate();
    }
}
