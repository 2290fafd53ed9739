package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's CardView: a frame on a plain white card with rounded corners.
 */
public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(card);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
