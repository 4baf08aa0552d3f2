/*
 * A TextView whose measured height is set to zero once a text layout exists, while the width from
 * the normal measure is kept. A private helper estimates how tall a string would be when wrapped
 * across the screen width.
 */
package com.jalderio.mus.myactivity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextViewMeasure extends TextView {
	public TextViewMeasure(Context context) {
		super(context);
	}

	public TextViewMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TextViewMeasure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Once getLayout is non-null, the height becomes 0 and the width comes from
		// super.onMeasure.
		if(getLayout() != null) {
	        setMeasuredDimension(getMeasuredWidth(),0);
        }
	}
	
	private float getMaxLineHeight(String t){
		// Requires the view's context to be an Activity; any other context fails this cast.
		WindowManager wm = ((Activity)getContext()).getWindowManager();
		
		float screenWidth = wm.getDefaultDisplay().getWidth();
		float paddingLeft = 0;
		float paddingRight = 0;
		
		if(getParent() instanceof RelativeLayout){
			paddingLeft = ((RelativeLayout)getParent()).getPaddingLeft();
			paddingRight = ((RelativeLayout)getParent()).getPaddingRight();
		}else if(getParent() instanceof LinearLayout){
			paddingLeft = ((LinearLayout)getParent()).getPaddingLeft();
			paddingRight = ((LinearLayout)getParent()).getPaddingRight();
		}
		
		float longWidth = getPaint().measureText(t);
		
		float textWidth = screenWidth - paddingLeft - paddingRight
				- getCompoundPaddingLeft() - getCompoundPaddingRight();
		
		// Lines are the text width over the available width, rounded up, e.g. 500px of text in
		// 200px gives 3 lines.
		int lineCount = (int) Math.ceil(longWidth / textWidth);
		
		float fontHeight = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;
		// Each line is the font's descent minus ascent plus 2px, so an 18px font over 3 lines
		// gives 20 × 3 = 60.
		fontHeight += 2.0f;
		
		float maxThisLinesHeight = fontHeight * lineCount;
		return maxThisLinesHeight;
	}
}
