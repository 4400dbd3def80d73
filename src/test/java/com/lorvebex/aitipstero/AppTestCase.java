/*
 * Runs MainActivity under Robolectric. start launches it, accepts the consent dialog if one shows,
 * and waits until the games screen is on top. waitFor drains the main looper between checks, so
 * answers posted back to the main thread get delivered. Every launched activity is kept and torn
 * down after the test.
 */
package com.lorvebex.aitipstero;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvebex.aitipstero.ui.MainGamesFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as a user would (consent answered, first download awaited) against the
 * backend replacement, and reads what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The latest launched activity; every helper below reads this one.
     */
    protected MainActivity activity;

    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    /** MainActivity's start; after the test its games download is awaited and it is destroyed. */
    protected MainActivity launch() {
        // setup takes the activity through create, start and resume before it is stored.
        launched.add(Robolectric.buildActivity(MainActivity.class).setup());
        return activity = launched.get(launched.size() - 1).get();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<MainActivity> controller : launched) {
            // Each activity is destroyed only after its progress view has left VISIBLE, waiting at
            // most waitFor's 20 seconds.
            waitFor(() -> controller.get().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity start() {
        launch();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Once ads_consent is stored, no consent dialog opens, so the latest dialog can be null or
        // an older closed one.
        if (consent != null && consent.isShowing()) {
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> top() instanceof MainGamesFragment);
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds; each round first idles the main looper so queued
        // callbacks run before the condition is read.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of the top screen, one a line. */
    protected String screen() {
        StringBuilder out = new StringBuilder();
        collect(top() == null ? null : top().getView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views skip their whole subtree, and empty TextViews are left out, so only visible
        // text is listed, in depth-first order.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
