/*
 * Animates a view's height between 0 and its full height, and picks the direction from the view's
 * visibility at construction. The constructor measures a hidden view and shows it at height 0.
 * Each frame then sets the height from the elapsed fraction. The last frame hands the height back
 * to WRAP_CONTENT and hides the view when closing.
 */
package org.alvotor.apps.reatise.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a gone view to its measured height, or closes a shown one down to gone.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final boolean opening;
    private final int height;

    public ExpandAnimation(View view) {
        this.view = view;
        opening = view.getVisibility() != View.VISIBLE;
        if (opening) {
            int width = ((View) view.getParent()).getWidth();
            // Measures at the parent's width so that wrapped text gets its real height; a parent
            // not yet laid out has width 0, and then the width is left unspecified.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            height = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime < 1f) {
            // For example, a height of 200 at time 0.25 gives 50 when opening and 150 when
            // closing.
            params.height = (int) (height * (opening ? interpolatedTime : 1f - interpolatedTime));
        } else {
            // Going back to WRAP_CONTENT lets the view follow later changes to its content.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!opening) view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
