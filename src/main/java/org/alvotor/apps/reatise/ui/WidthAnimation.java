/*
 * Animates a view's layout width in a straight line from the width it has at construction to a
 * target, asking for a new layout on each frame.
 */
package org.alvotor.apps.reatise.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its current width to the target.
 */
public class WidthAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int targetWidth;

    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        // This is the layout param, not the measured width, so it may be MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) rather than pixels.
        this.startWidth = view.getLayoutParams().width;
        this.targetWidth = targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, going from 100 to 300 at time 0.5 gives 200.
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
