/*
 * Robolectric tests of the keyboard module MengKeyBMgr and of EasDelegate, using a UZWebView set
 * as the activity's content. Showing the keyboard is delayed on the main looper, so the test
 * advances the looper clock by exact amounts. Keyboard-change reports are read as javascript: URLs
 * loaded into the page, and they are triggered by changing the display height and dispatching a
 * global layout.
 */
package com.oblafen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Callback answers in arrival order; lastStatus reads the newest one.
     */
    private final List<String> answers = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UZWebView page = new UZWebView(activity);
    private final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    {
        // Attaches the page to the activity's window, whose decor view dispatches the layout
        // events used below.
        activity.setContentView(page);
    }

    private UZModuleContext call() {
        return new UZModuleContext(page, new JSONObject(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                answers.add(value);
            }
        });
    }

    private int lastStatus() throws Exception {
        return new JSONObject(answers.get(answers.size() - 1)).getInt("status");
    }

    /** The window's visible height changes, as when the keyboard shows or hides, and it lays out. */
    private void visibleHeight(int height) {
        // Sets the default display's height, then dispatches a global layout so registered
        // listeners run against the new visible frame.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private int windowHeight() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    @Test
    public void showKeyBoardShowsItLaterAndHideKeyBoardHidesIt() throws Exception {
        MengKeyBMgr keyboard = new MengKeyBMgr(page);
        keyboard.jsmethod_showKeyBoard(call());
        // Status 1 comes back at once, before the keyboard is visible.
        assertEquals(1, lastStatus());
        // Still hidden after 799 ms, and one more millisecond shows it, so the delay is 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(imm).isSoftInputVisible());

        keyboard.jsmethod_hideKeyBoard(call());
        assertEquals(1, lastStatus());
        // Hiding takes effect without any looper advance.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void keyboardListenerTellsThePageUntilRemoved() throws Exception {
        MengKeyBMgr keyboard = new MengKeyBMgr(page);
        int full = windowHeight();
        keyboard.jsmethod_addKBListener(call());
        assertEquals(1, lastStatus());
        // A second add is accepted, and the reports below still behave as checked.
        keyboard.jsmethod_addKBListener(call());
        // Starts at full height, so the listener has a baseline before the drop.
        visibleHeight(full);
        visibleHeight(full - 700);
        // A drop of 700 pixels is reported as shown with height 700.
        assertEquals("javascript:onKeyBoardChanged(1,700)", shadowOf(page).getLastLoadedUrl());
        visibleHeight(full - 650);
        // Shrinking to 650 while the keyboard is already shown loads nothing new, so the last URL
        // stays at 700.
        assertEquals("javascript:onKeyBoardChanged(1,700)", shadowOf(page).getLastLoadedUrl());
        visibleHeight(full);
        // Returning to full height reports hidden with the last known height, 700.
        assertEquals("javascript:onKeyBoardChanged(0,700)", shadowOf(page).getLastLoadedUrl());

        keyboard.jsmethod_removeKBListener(call());
        assertEquals(1, lastStatus());
        visibleHeight(full - 700);
        // After removal, a new drop loads nothing, so the last URL is unchanged.
        assertEquals("javascript:onKeyBoardChanged(0,700)", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pausingAnActivityHidesTheKeyboard() {
        imm.showSoftInput(page, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // onActivityPause, given a null second argument, must hide the soft input shown above.
        new EasDelegate().onActivityPause(activity, null);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
