package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Spins its image in 30 degree steps, one step per frame, while the view is attached to a window.
 */
class SpinnerImageView extends ImageView implements Indeterminate {
    private boolean spinning;
    private Runnable spinnerTask;
    private float rotation;
    private int frameDelay;

    public SpinnerImageView(Context context) {
        super(context);
        init();
    }

    // Prepare the animation using Handler.post using Android framework
    private void init() {
        setImageResource(R.drawable.kprogresshud_spinner);
        frameDelay = 83;
        spinnerTask = new Runnable() {
            @Override
            public void run() {
                rotation = rotation + 30;
                // Keeps rotation in the range 0 to 330 so the float never grows without bound.
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();
                // The task reschedules itself only while spinning, so clearing the flag ends the
                // loop after at most one more frame.
                if (spinning)
                    postDelayed(this, frameDelay);
            }
        };
    }

    @Override
    public void setAnimationSpeed(float speed) {
        // At speed 1 this gives 83 ms per frame, about 12 frames a second; speed 2 gives 41 ms. A
        // speed of zero or less gives an unusable delay.
        frameDelay = (int) (83 / speed);
    }

    // -------------------------------------------------------------------------------
    // Start the animation after this view get attached to window
    // -------------------------------------------------------------------------------
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(spinnerTask);
    }

    // Set spinning to false to prevent further animation by Handler
    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        removeCallbacks(spinnerTask);
        super.onDetachedFromWindow();
    }

    // Rotate the canvas before calling super onDraw which effect the drawing.
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates about the view's centre; integer division can put the pivot half a pixel off on
        // odd sizes.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
