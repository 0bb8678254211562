/*
 * A single runnable walk through the game's side: it launches whatever activity the manifest's
 * launch intent names, calls each method the game uses once, in play order, and prints what
 * happened instead of asserting it. Log output, including each message to the game, goes to
 * standard output, and the latest toast and the exit dialog's title are printed at the end.
 */
package com.fz.game.monkey.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's side, as its scripts call MainActivity: run with {@code mvn -q test -Dtest=UnityHostExample}.
 * Messages back to the game show as log lines "I/Unity: object.method(message)".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void play() throws Exception {
        // Echoes every Log call, messages to the game included, to the console.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fails if the launcher activity is not MainActivity.
        MainActivity game = (MainActivity) Robolectric.buildActivity(activityClass, launch).setup().get();

        // paidForTests is unset here, so this purchase ends cancelled.
        game.pay("Shop", "OnBuy", "450");
        game.showADS("Ads", "OnReward", "");
        game.showADS("level1");
        game.showBanner("");
        game.closeBanner("");
        game.showToast("hello");
        game.exitGame("");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Prints "hello", since showToast runs after any toast from the purchase.
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("exit dialog: " + Shadows.shadowOf(dialog).getTitle());
    }
}
