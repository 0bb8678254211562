/*
 * Robolectric tests that launch MainActivity from the package's launch intent, call the methods
 * the game calls on it, and check the results through Robolectric's shadows: log lines under
 * "TAG", one log line per message to the game under UnityPlayer.TAG, interstitial lines under
 * InterstitialAd.TAG, the latest toast and dialog, and the children of the content view. The
 * billing and ad classes on the test classpath answer on the calling thread, so each assertion can
 * follow its call directly. Two static switches, BillingClient.paidForTests and
 * RewardedVideoAd.closedBeforeTheEndForTests, choose the purchase and video outcomes and are reset
 * after every test.
 */
package com.fz.game.monkey.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android does, from the launch intent of its package. */
    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails the test at once if the manifest's launcher points at another activity, before
        // anything is built.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so whatever MainActivity
        // does on start, such as the billing connection the first test checks, has run before it
        // is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Keeps only the message text, in the order logged; a tag with no entries gives an empty list.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Substring match, true on the first hit; false when the tag has no entries.
     */
    private static boolean logged(String tag, String part) {
        for (String message : logs(tag)) {
            if (message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flags are static, so they outlive the activity; without this reset, a test that sets one
     * would change the outcome of the tests after it.
     */
    @After
    public void resetTheStandIns() {
        BillingClient.paidForTests = false;
        RewardedVideoAd.closedBeforeTheEndForTests = false;
    }

    @Test
    public void startConnectsBillingAndLoadsTheSkus() {
        launch();
        // Log lines are matched by their exact text, so rewording MainActivity's messages breaks
        // these checks.
        assertTrue(logged("TAG", "链接谷歌支付成功"));
        // The order 001, 002, 003 follows the order of the ids MainActivity requests, since the
        // billing client returns one detail per id in that order.
        assertTrue(logged("TAG", "skuDetailsList:[SkuDetails: 001 (inapp), SkuDetails: 002 (inapp), SkuDetails: 003 (inapp)]"));
    }

    @Test
    public void showToastShowsTheText() {
        launch().showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameAsksAndCancelKeepsTheGameRunning() {
        MainActivity activity = launch();
        activity.exitGame("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(dialog).getTitle().toString());
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the pending main-looper work so the dismissal from the click has happened before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPurchaseOfTheSecondSkuAnswersTheGame() {
        // With this set, the flow reports OK with one purchase whose token is "token-" plus its
        // sku, so price 450 picks 002 and gives "token-002".
        BillingClient.paidForTests = true;
        launch().pay("Shop", "OnBuy", "450");
        assertTrue(logged("TAG", "pay, skuDetail:SkuDetails: 002"));
        assertTrue(logged("TAG", "purchaseToken:token-002"));
        // Exactly one message reaches the game, carrying the price as its text.
        assertEquals(List.of("Shop.OnBuy(450)"), logs(UnityPlayer.TAG));
    }

    @Test
    public void eachPricePicksItsSku() {
        MainActivity activity = launch();
        // Each purchase ends cancelled here, since paidForTests is unset, so only the choice of
        // sku is checked: 75 gives 001, 450 gives 002, 1050 gives 003.
        activity.pay("Shop", "OnBuy", "75");
        activity.pay("Shop", "OnBuy", "450");
        activity.pay("Shop", "OnBuy", "1050");
        List<String> picked = new ArrayList<>();
        for (String message : logs("TAG")) {
            if (message.contains("pay, skuDetail:")) {
                // Cuts each line from "SkuDetails: " on, dropping the "pay, skuDetail:" prefix.
                picked.add(message.substring(message.indexOf("SkuDetails: ")));
            }
        }
        assertEquals(List.of("SkuDetails: 001 (inapp)", "SkuDetails: 002 (inapp)", "SkuDetails: 003 (inapp)"), picked);
    }

    @Test
    public void unpaidPurchaseSaysCancelAndTheGameGetsNothing() {
        // paidForTests is unset, so the flow reports USER_CANCELED with no purchases.
        launch().pay("Shop", "OnBuy", "450");
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        assertTrue(logs(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void eachRewardedVideoEndsInSuccessEvenWhenItMustReload() {
        MainActivity activity = launch();
        activity.showADS("Ads", "OnReward", "");
        // After the first show the video is no longer loaded, so this second success needs
        // MainActivity to load again before showing.
        activity.showADS("Ads", "OnReward", "");
        assertEquals(List.of("Ads.OnReward(success)", "Ads.OnReward(success)"), logs(UnityPlayer.TAG));
    }

    @Test
    public void aRewardedVideoClosedBeforeItsEndRewardsNothingEvenWhenItMustReload() {
        MainActivity activity = launch();
        // Set after launch, so it affects only the shows below.
        RewardedVideoAd.closedBeforeTheEndForTests = true;
        activity.showADS("Ads", "OnReward", "");
        activity.showADS("Ads", "OnReward", "");
        assertTrue(logs(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void theFourthInterstitialCallShowsNoneAndTheFifthShowsOne() {
        MainActivity activity = launch();
        for (int i = 0; i < 4; i++) {
            activity.showADS("level" + i);
        }
        // Four calls give three shown interstitials, each logged once under InterstitialAd.TAG.
        assertEquals(3, logs(InterstitialAd.TAG).size());
        activity.showADS("level4");
        assertEquals(4, logs(InterstitialAd.TAG).size());
    }

    @Test
    public void bannerShowsAtTheBottomCentreAndCloses() {
        MainActivity activity = launch();
        FrameLayout content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // Closing with no banner shown must leave the content view as it was.
        activity.closeBanner("");
        assertEquals(before, content.getChildCount());

        activity.showBanner("");
        assertEquals(before + 1, content.getChildCount());
        // The banner is expected as the last child, at index before.
        AdView banner = (AdView) content.getChildAt(before);
        int gravity = ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity);

        activity.closeBanner("");
        assertEquals(before, content.getChildCount());
    }
}
