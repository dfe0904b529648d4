/*
 * Turns the decor view's global layout passes into keyboard show and hide events by comparing the
 * window's visible height with the last height kept. The first pass only records a baseline; each
 * later pass reports only a change larger than the threshold, and then moves the baseline to the
 * new height. The context passed in must be an Activity, because the constructor casts it to one.
 */
package com.oblafen.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window: when its visible height shrinks by more than KEYBOARD_MIN_HEIGHT
 * the soft keyboard has shown, when it grows back by as much the keyboard has hidden.
 */
public class SoftKeyBoardListener {
    /**
     * In pixels, as getWindowVisibleDisplayFrame measures the frame in pixels.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;
    private View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Context context) {
        rootView = ((Activity) context).getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // A baseline of 0 means no height has been recorded yet.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                int change = rootViewVisibleHeight - visibleHeight;
                // Example: with a baseline of 1800 and a visible height of 1000, change is 800,
                // which is above 200, so keyBoardShow(800) is called. Going back to 1800 gives
                // -800 and keyBoardHide(800). Smaller changes are dropped and the baseline stays
                // where it was.
                if (Math.abs(change) <= KEYBOARD_MIN_HEIGHT) {
                    return;
                }
                // The baseline moves even when no listener is set, so a listener set later is
                // measured from the current height.
                rootViewVisibleHeight = visibleHeight;
                if (onSoftKeyBoardChangeListener == null) {
                    return;
                }
                if (change > 0) {
                    onSoftKeyBoardChangeListener.keyBoardShow(change);
                } else {
                    onSoftKeyBoardChangeListener.keyBoardHide(-change);
                }
            }
        });
    }

    public OnSoftKeyBoardChangeListener getOnSoftKeyBoardChangeListener() {
        return onSoftKeyBoardChangeListener;
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
