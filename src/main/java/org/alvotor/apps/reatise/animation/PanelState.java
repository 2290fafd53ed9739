package org.alvotor.apps.reatise.animation;

/**
 * The two states that choose which way PanelAnimationListener slides its views.
 */
public enum PanelState {
    OPEN,
    CLOSE
}
