/*
 * WebView subclass that changes only touch handling. When a press begins with the page at the top,
 * it nudges the content down one pixel before normal touch processing runs.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class JY_ZudokuSDKWebView extends WebView {
    public JY_ZudokuSDKWebView(Context context) {
        super(context);
    }

    public JY_ZudokuSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JY_ZudokuSDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JY_ZudokuSDKWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public JY_ZudokuSDKWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }


    /**
     * scrollTo runs before super, so the gesture starts from offset 1. For example, scrollY 0
     * becomes 1, while scrollY 250 is left unchanged. Any exception is printed, and the event
     * still reaches WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getScrollY() <= 0)
                        this.scrollTo(0, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return super.onTouchEvent(event);

    }
}
