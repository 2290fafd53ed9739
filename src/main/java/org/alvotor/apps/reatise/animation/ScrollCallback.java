package org.alvotor.apps.reatise.animation;

/**
 * Callbacks for scroll position, direction changes, and the start and end of dragging.
 */
public interface ScrollCallback {
    public void onPositionChanged(int offset, boolean stopped, boolean isDragging);
    public void onDirectionChanged(ScrollDirection direction);
    public void onDragStart();
    public void onDragEnd();
}
