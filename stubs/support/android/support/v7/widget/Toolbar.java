package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's Toolbar: a horizontal bar of views with an optional
 * navigation button at its start.
 */
public class Toolbar extends LinearLayout {

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Shows a navigation button at the bar's start that hands its clicks to the listener. */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(android.R.drawable.ic_menu_revert);
        button.setContentDescription("Navigate up");
        button.setOnClickListener(listener);
        addView(button, 0);
    }
}
