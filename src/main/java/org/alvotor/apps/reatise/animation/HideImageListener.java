/*
 * Once its animation ends, this sets the panel's icon to GONE, so the icon takes no space after
 * sliding out of view.
 */
package org.alvotor.apps.reatise.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideImageListener extends AnimatorListenerAdapter {

    final PanelAnimationListener panel;

    HideImageListener(PanelAnimationListener panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        panel.icon.setVisibility(View.GONE);
    }

}
