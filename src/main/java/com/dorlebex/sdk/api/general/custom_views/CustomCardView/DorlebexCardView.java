package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.FrameLayout;

/**
 * A card built in code, with CardView's setters: a rounded background of one colour, content
 * padding and, from API 21, an elevation shadow.
 */
public class DorlebexCardView extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();

    @SuppressWarnings("deprecation")
    public DorlebexCardView(Context context) {
        super(context);
        setBackgroundDrawable(background);
    }

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setRadius(float radius) {
        background.setCornerRadius(radius);
    }

    public void setCardElevation(float elevation) {
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(elevation);
        }
    }
}
