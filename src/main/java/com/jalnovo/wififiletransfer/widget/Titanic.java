/*
 * Animates a view's alpha from 1 down to 0.2 over one second and back, repeating without end;
 * nothing here stops it.
 */
package com.jalnovo.wififiletransfer.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Fades a TitanicTextView out and in again, endlessly.
 */
public class Titanic {

    public void start(TitanicTextView textView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.2f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes each repeat run back toward 1 instead of jumping.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
