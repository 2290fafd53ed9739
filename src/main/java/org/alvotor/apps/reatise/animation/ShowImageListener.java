/*
 * As its animation starts, this makes the panel's icon VISIBLE again, so the icon shows while
 * sliding back into place.
 */
package org.alvotor.apps.reatise.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowImageListener extends AnimatorListenerAdapter {

    final PanelAnimationListener panel;

    ShowImageListener(PanelAnimationListener panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        panel.icon.setVisibility(View.VISIBLE);
    }

}
