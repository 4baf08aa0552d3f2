package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that dims itself while pressed, so a plain icon shows that it was touched.
 */
public class ClickEffectedImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.6f;

    public ClickEffectedImageView(Context context) {
        super(context);
        setClickable(true);
    }

    public ClickEffectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
