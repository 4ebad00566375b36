/*
 * Builds the banner's in and out animation pairs, each an AnimationSet lasting 500 ms. Push moves
 * are measured in fractions of the view's own size. Hyperspace pairs a scale-and-spin out with a
 * fade in that is delayed until the out animation has run. Every set goes through createSet, which
 * gives one duration to all its parts.
 */
package com.jaldalin.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The banner's in and out animations, built in code.
 */
public class AnimationFactory
{
    private static final int DURATION = 500;

    public static AnimationSet createFadeIn(Context context)
    {
        return createSet(new AlphaAnimation(0f, 1f));
    }

    public static AnimationSet createFadeOut(Context context)
    {
        return createSet(new AlphaAnimation(1f, 0f));
    }

    /** Fades in once the old banner has spun away. */
    public static AnimationSet createHyperspaceIn(Context context)
    {
        AnimationSet set = createSet(new AlphaAnimation(0f, 1f));
        // An offset equal to DURATION starts the fade only when the 500 ms out animation ends.
        set.setStartOffset(DURATION);
        return set;
    }

    public static AnimationSet createHyperspaceOut(Context context)
    {
        // Shrinks to nothing about the view's centre while turning 45 degrees counter-clockwise.
        return createSet(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), new RotateAnimation(0f, -45f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
    }

    public static AnimationSet createPushLeftIn(Context context)
    {
        // Starts one full width to the right (1f) and slides to its place while fading in. The out
        // animation leaves one width to the left (-1f), so the two views move together.
        return createSet(createTranslate(1f, 0f, 0f, 0f), new AlphaAnimation(0f, 1f));
    }

    public static AnimationSet createPushLeftOut(Context context)
    {
        return createSet(createTranslate(0f, -1f, 0f, 0f), new AlphaAnimation(1f, 0f));
    }

    public static AnimationSet createPushUpIn(Context context)
    {
        // Starts one height below and rises into place.
        return createSet(createTranslate(0f, 0f, 1f, 0f), new AlphaAnimation(0f, 1f));
    }

    public static AnimationSet createPushUpOut(Context context)
    {
        return createSet(createTranslate(0f, 0f, 0f, -1f), new AlphaAnimation(1f, 0f));
    }

    /** Moves by fractions of the view's own size. */
    private static TranslateAnimation createTranslate(float fromX, float toX, float fromY, float toY)
    {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF,
                toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static AnimationSet createSet(Animation... animations)
    {
        // true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        for (Animation animation : animations)
        {
            set.addAnimation(animation);
        }
        // An AnimationSet passes its duration on to every child, so each part runs the full 500
        // ms.
        set.setDuration(DURATION);
        return set;
    }
}
