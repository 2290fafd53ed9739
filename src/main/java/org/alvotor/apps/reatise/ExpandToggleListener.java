package org.alvotor.apps.reatise;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.alvotor.apps.reatise.ui.ExpandAnimation;

/**
 * Opens or closes a card's details and turns its arrow to match.
 */
class ExpandToggleListener implements View.OnClickListener {

    final LinearLayout detailsLayout;
    final TextView arrow;

    // The detail texts are filled when the card is built and the layout's height covers them,
    // so only the layout and its arrow are kept.
    ExpandToggleListener(ActivityMain activity, LinearLayout detailsLayout, TextView arrow,
                         TextView detailsText, TextView descText) {
        this.detailsLayout = detailsLayout;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View v) {
        // Read before the animation is built, since ExpandAnimation makes a gone view visible at
        // once.
        boolean opening = detailsLayout.getVisibility() != View.VISIBLE;
        ExpandAnimation animation = new ExpandAnimation(detailsLayout);
        animation.setDuration(300);
        detailsLayout.startAnimation(animation);
        // 180 degrees turns the arrow round while open; 0 restores it.
        arrow.animate().rotation(opening ? 180f : 0f).setDuration(300).start();
    }

}
