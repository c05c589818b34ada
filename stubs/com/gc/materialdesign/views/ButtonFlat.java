/*
 * Stand-in for the MaterialDesign library's flat button (not served): a clickable layout holding
 * one centred text view that shows the android:text of the layout. It draws no ripple.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonFlat extends RelativeLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final TextView textView;

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int textRes = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "text", 0);
        textView.setText(textRes != 0 ? context.getText(textRes) : attrs == null ? null : attrs.getAttributeValue(ANDROID, "text"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);
    }

    public TextView getTextView() {
        return textView;
    }

    /** The stand-in draws no ripple, so the speed is not used. */
    public void setRippleSpeed(float rippleSpeed) {
    }
}
