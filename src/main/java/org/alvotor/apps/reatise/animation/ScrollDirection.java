package org.alvotor.apps.reatise.animation;

/**
 * The directions reported through ScrollCallback.onDirectionChanged.
 */
public enum ScrollDirection {
    STOP,
    UP,
    DOWN
}
