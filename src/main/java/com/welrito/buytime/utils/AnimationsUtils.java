/*
 * setTranslateAnimationToParent only builds the animation through getTranslateAnimationToParent
 * and starts it on the given view at once.
 */
package com.welrito.buytime.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations whose offsets are fractions of the parent's size.
 */
public class AnimationsUtils {
    /**
     * Offsets are fractions of the parent, so fromX 0 to toX 1 slides the view one full parent
     * width to the right; fillAfter keeps the end position drawn once the animation finishes.
     */
    public static Animation getTranslateAnimationToParent(float fromX, float toX, float fromY, float toY,
            long durationMillis, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY,
                Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(durationMillis);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    public static void setTranslateAnimationToParent(View view, float fromX, float toX, float fromY, float toY,
            long durationMillis, boolean fillAfter) {
        view.startAnimation(getTranslateAnimationToParent(fromX, toX, fromY, toY, durationMillis, fillAfter));
    }
}
