/*
 * As its animation starts, this makes the panel's label VISIBLE again, so the label shows while
 * sliding back into place.
 */
package org.alvotor.apps.reatise.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowTextListener extends AnimatorListenerAdapter {

    final PanelAnimationListener panel;

    ShowTextListener(PanelAnimationListener panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        panel.label.setVisibility(View.VISIBLE);
    }

}
