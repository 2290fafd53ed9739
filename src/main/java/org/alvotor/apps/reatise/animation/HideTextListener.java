/*
 * Once its animation ends, this sets the panel's label to GONE, so the label takes no space after
 * sliding out of view.
 */
package org.alvotor.apps.reatise.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideTextListener extends AnimatorListenerAdapter {

    final PanelAnimationListener panel;

    HideTextListener(PanelAnimationListener panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        panel.label.setVisibility(View.GONE);
    }

}
