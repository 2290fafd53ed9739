/*
 * Moves a panel's icon and label in step with a view Animation whose events it receives, and the
 * PanelState fixed at construction picks the direction. When an OPEN animation starts, a fade view
 * is shown and faded in while icon and label slide right and are then hidden by the Hide
 * listeners. When a CLOSE animation starts, they slide back after a delay and are made visible by
 * the Show listeners, and when it ends the fade view and container are hidden.
 */
package org.alvotor.apps.reatise.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class PanelAnimationListener implements Animation.AnimationListener {

    /**
     * The Hide and Show listeners in this package read label and icon to change their visibility.
     */
    TextView label;
    ImageView icon;
    private ImageView fadeView;
    private View container;
    private float slideDistance;
    private PanelState state;

    public PanelAnimationListener(View container, ImageView fadeView, TextView label, ImageView icon, PanelState state) {
        this.container  = container;
        this.fadeView   = fadeView;
        this.label      = label;
        this.icon       = icon;
        this.state      = state;
        // Widths are read once here, so a 100 px label and a 20 px icon give 140 px, and views not
        // yet laid out report 0.
        slideDistance   = label.getWidth() + icon.getWidth() * 2;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        if(state == PanelState.OPEN) {
            fadeView.setVisibility(View.VISIBLE);
            fadeView.animate().alpha(1f).setDuration(100).start();

            icon.animate()
                .translationX(slideDistance)
                .setDuration(250)
                .setListener(new HideImageListener(this))
                .setStartDelay(0)
                .start();

            label.animate()
                .translationX(slideDistance)
                .setDuration(250)
                .setListener(new HideTextListener(this))
                .setStartDelay(0)
                .start();

        } else {
            icon.animate()
                    .translationX(0f)
                    .setDuration(400)
                    .setListener(new ShowImageListener(this))
                    .setStartDelay(200)
                    .start();

            label.animate()
                    .translationX(0f)
                    .setDuration(400)
                    .setListener(new ShowTextListener(this))
                    .setStartDelay(200)
                    .start();

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if(state == PanelState.CLOSE) {
            fadeView.animate().alpha(0f).setDuration(400).start();
            fadeView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
