/*
 * Bridges a Unity player activity to Google Play Billing and AdMob. onCreate picks the ad unit
 * ids, starts ad loading and opens a billing connection, and a successful setup triggers the
 * product-details query. Purchase and rewarded-ad requests store a target object name, method name
 * and parameter in shared fields. The later asynchronous callbacks read those fields to report
 * back through UnityPlayer.UnitySendMessage, so a newer request overwrites what an older,
 * unfinished one will report. Buying needs both the isConnect flag and the cached product list,
 * and each bought item is consumed.
 */
package com.fz.game.monkey.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Assigned in onCreate according to isDebug, like the three ad unit id fields below.
     */
    private String appid = "";

    // 横幅广告
    private String hengFu = "";
    // 插屏广告
    private String chaPing = "";
    /**
     * Preloaded in initSDK; showADS2 replaces it with a fresh instance on every call that reaches
     * its reload branch.
     */
    private InterstitialAd mInterstitialAd;
    // 视频广告
    private String shiPing = "";
    /**
     * Single rewarded-video instance fetched in initSDK; showADS may swap its listener for one
     * that shows the video as soon as it loads.
     */
    private RewardedVideoAd mRewardedVideoAd;

    private BillingClient mBillingClient;
    /**
     * Stays null until the first successful product-details query; pay picks an entry from it by
     * position.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Set true only by a setup result of OK, and set false by a failed setup or a service
     * disconnect.
     */
    private boolean isConnect;
    /**
     * Shared reply target for UnitySendMessage: game object name, method name and payload. pay
     * sets all three, showADS sets the first two, and whichever ran last is what purchase and
     * reward callbacks use.
     */
    private String mParam, mCallBack, mObjTag;

    private Activity mActivity;
    private AdView adView;
    private Context mContext;
    /**
     * With false, every ternary in onCreate takes its second value.
     */
    private boolean isDebug = false;

    /**
     * Despite its name this is handed to consumeAsync, and it only logs the consume result and the
     * token.
     */
    private ConsumeResponseListener acknowledgePurchaseResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            log("-----------确认购买，billingResult：" + billingResult.getResponseCode() + " , purchaseToken:" + purchaseToken);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Each of these four lines selects one of two id strings by isDebug, so all four must be
        // assigned before initSDK reads chaPing and shiPing.
        appid = isDebug ? "ca-app-pub-3940256099942544~3347511713" : "ca-app-pub-0000000000000000~0000000000";
        hengFu = isDebug ? "ca-app-pub-3940256099942544/6300978111" : "ca-app-pub-0000000000000000/0000000000";
        chaPing = isDebug ? "ca-app-pub-3940256099942544/1033173712" : "ca-app-pub-0000000000000000/0000000000";
        shiPing = isDebug ? "ca-app-pub-3940256099942544/5224354917" : "ca-app-pub-0000000000000000/0000000000";

        // Ads are set up before billing; the two are independent, and each finishes
        // asynchronously.
        initSDK();
        initPay();

    }

    /**
     * The fields are stored before the UI-thread hop so that handlePurchase can later echo param
     * back to objTag/callBack once the purchase arrives.
     */
    public void pay(final String objTag, final String callBack, final String param) {
        mObjTag = objTag;
        mCallBack = callBack;
        mParam = param;

        Log.d("TAG", "pay-->objTag:" + objTag + " , callBack:" + callBack + " , param:" + param);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns without any reply while the product list is missing or empty or the
                // connection is down, which is the case until setup and the details query have
                // both completed.
                if (null == mSkuDetailsList) {
                    log("------------------null == mSkuDetailsList");
                    return;
                }
                if (mSkuDetailsList.size() == 0) {
                    log("------------------mSkuDetailsList.size() == 0");
                    return;
                }
                if (!isConnect) {
                    log("------------------isConnect:" + isConnect);
                    return;
                }
                // Maps the price string to a 1-based position: "75" gives index 1 and list entry
                // 0, "450" gives entry 1, and "1050" gives entry 2.
                int index = 0;
                switch (param) {
                    case "75":
                        index = 1;
                        break;
                    case "450":
                        index = 2;
                        break;
                    case "1050":

                        index = 3;
                        break;
                }
                // Uses the list in the order the details query returned it.
                googlePay(mSkuDetailsList.get(index - 1));
            }
        });
    }

    /**
     * 谷歌支付
     */
    public void googlePay(SkuDetails skuDetail) {
        // Repeats the connection check because this method is public and can be reached without
        // going through pay.
        if (null == skuDetail) {
            return;
        }
        log("----------------pay, skuDetail:" + skuDetail.toString());
        if (!isConnect) {
            return;
        }


        /*通过googlePlaySKU购买*/
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        // The returned code only says whether the purchase screen could launch; the actual outcome
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        log("--------------googlePay-------responseCode:" + responseCode);
        // A non-OK code is only logged, so nothing is sent back to the caller in that case.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            log(responseCode + ":Current region does not support Google payments");
        }
    }

    /**
     * method called when the purchase is successful and the item is added to the library.
     */
    void handlePurchase(Purchase purchase) {
        // Only completed purchases that are not yet acknowledged are handled; pending purchases
        // fall through and are ignored here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams acknowledgePurchaseParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Consuming lets the same in-app product be bought again. The request is
                // asynchronous, and its result only goes to the logging listener.
                mBillingClient.consumeAsync(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                // The reward message goes out right away without waiting for the consume result,
                // and its payload is mParam from the most recent pay call.
                UnityPlayer.UnitySendMessage(mObjTag, mCallBack, mParam);
            }
        }
    }

    /**初始化支付*/
    private void initPay() {
        // The listener set here receives every purchase update from flows started by googlePay.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        log("-------------------billingResult.getResponseCode():" + billingResult.getResponseCode() + " , lists:" + list);
                        // OK with a list sends each purchase through handlePurchase. User
                        // cancellation shows a "cancel" toast, and every other code is only
                        // logged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }
                            log("------------OK------");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            showToast("cancel");
                            log("------------cancel------");
                        } else {
                            log("-----------Handle any other error codes.");
                        }
                    }
                }).build();

        // Connection is asynchronous, so isConnect is false and mSkuDetailsList is null until
        // onBillingSetupFinished runs with OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnect = true;
                    log("--------------------链接谷歌支付成功");
                    // The product query runs only after a successful setup, so it uses a connected
                    // client.
                    getSkuList();
                } else {
                    log("--------------------链接谷歌支付失败 ， code:" + billingResult.getResponseCode());
                    isConnect = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; nothing in this listener reconnects, so pay and
                // googlePay return early from then on.
                isConnect = false;
            }
        });
    }

    private void getSkuList() {
        // Asks for details of three in-app product ids, "001", "002" and "003".
        List<String> skuList = new ArrayList<>();
        skuList.add("001");
        skuList.add("002");
        skuList.add("003");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // Replaced only on OK with a non-null list; any other result keeps the
                            // previous value, which starts as null.
                            mSkuDetailsList = skuDetailsList;
                            log("----------onSkuDetailsResponse , responseCode:" + billingResult.getResponseCode() + " , skuDetailsList:" + skuDetailsList.toString());
                        }
                    }
                });
    }

    /**
     * Initializes MobileAds, then preloads one interstitial and one rewarded video so the first
     * show calls can display without waiting.
     */
    private void initSDK() {
        /**初始化广告*/
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        /**
         * 插屏广告
         */
        mInterstitialAd = new InterstitialAd(mContext);
        // Uses the chaPing id chosen in onCreate, so onCreate must set it before this method runs.
        mInterstitialAd.setAdUnitId(chaPing);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                log("----cp--InterstitialAd-----onAdFailedToLoad ,i:" + i);
            }

            @Override
            public void onAdLoaded() {
                log("----cp-------onAdLoaded");
            }
        });
        // This preloaded ad is the only one the first showADS2 call can show; later calls build
        // their own.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        /**视频广告*/
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        // Default rewarded listener; only onRewarded does more than log.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                log("-----------onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                log("-----------onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                log("-----------onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                log("-----------onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                log("-----------onRewarded");
                // Reports "success" to the object and method from the latest showADS or pay call,
                // not to whoever requested this particular video.
                UnityPlayer.UnitySendMessage(mObjTag, mCallBack, "success");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                log("-----------onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                log("-----------onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                log("-----------onRewardedVideoCompleted");
            }
        });
        // Loads the rewarded video with the shiPing id chosen in onCreate.
        mRewardedVideoAd.loadAd(shiPing, new AdRequest.Builder().build());
    }


    /**
     * Rewarded-video entry: param is only logged, and the reply target is stored for onRewarded.
     */
    public void showADS(final String objTag, final String callBack, final String param) {
        Log.d("TAG", "showADS-->objTag:" + objTag + " , callBack:" + callBack + " , param:" + param);
        mObjTag = objTag;
        mCallBack = callBack;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a video that is already loaded; otherwise it loads one and lets the
                // listener below show it on arrival.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    // This replacement listener stays attached after this call, so later loads
                    // also show the video as soon as they finish.
                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            log("-----------onRewardedVideoAdLoaded");
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            log("-----------onRewardedVideoAdOpened");
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            log("-----------onRewardedVideoStarted");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            log("-----------onRewardedVideoAdClosed");
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            log("-----------onRewarded");
                            UnityPlayer.UnitySendMessage(mObjTag, mCallBack, "success");
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            log("-----------onRewardedVideoAdLeftApplication");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            log("-----------onRewardedVideoAdFailedToLoad");
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            log("-----------onRewardedVideoCompleted");
                        }
                    });
                    // Starts a fresh load whose completion triggers onRewardedVideoAdLoaded above.
                    mRewardedVideoAd.loadAd(shiPing, new AdRequest.Builder().build());
                }
            }
        });
    }

    /**在UI线程展示插屏广告*/
    public void showADS(final String param) {
        // Posts showADS2 to the UI thread, because it creates and shows interstitial ads.
        Log.d("TAG", "param:" + param);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showADS2(param);
            }
        });
    }

    /**
     * Counts showADS2 calls, including skipped ones, to decide when to show, reload or skip.
     */
    private int interstitialCallCount = 0;

    public void showADS2(String param) {
        Log.d("TAG", "插屏广告--->param:" + param);
        // Every third call after the first is skipped. Tracing it: count 0 shows the preloaded ad;
        // counts 1 and 2 reload and show; count 3 skips; counts 4 and 5 reload and show; count 6
        // skips. This is calls 4, 7 and 10 when counting from 1.
        if (interstitialCallCount != 0 && interstitialCallCount % 3 == 0) {
            interstitialCallCount++;
            // The skip branch increments here because it returns before the shared increment at
            // the end.
            return;
        } else {
            if (interstitialCallCount == 0) {
                // If the preloaded ad has not finished loading, the first call shows nothing but
                // still advances the counter.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                // A new instance is built and loaded on each of these calls, and it is shown from
                // onAdLoaded rather than right away.
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(chaPing);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        log("----cp--InterstitialAd-----onAdFailedToLoad ,i:" + i);
                    }

                    @Override
                    public void onAdLoaded() {

                        log("----cp----1---onAdLoaded");
                        // This reads the field, so if a newer call has already replaced
                        // mInterstitialAd, it is the newer instance that gets checked and shown.
                        if (mInterstitialAd.isLoaded()) {
                            log("----cp--2-----onAdLoaded");
                            mInterstitialAd.show();
                        } else {
                            log("----cp---3----onAdLoaded");
                        }
                    }
                });
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        // Reached by both the first-call and reload branches.
        interstitialCallCount++;
    }


    //展示横幅广告
    public void showBanner(final String param) {
        // Hops to the UI thread before touching views; param is not used.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }


    /**
     * Removes the banner on the UI thread; param is only logged.
     */
    public void closeBanner(final String param) {
        log("------------closeBanner:" + param);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        });
    }

    //展示AdMob的Banner广告
    private void showBanner() {
        // Clearing any existing banner first keeps at most one banner added by this method on
        // screen.
        removeAllViews();
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(hengFu);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                log("-----error------横幅错误码:" + i);
            }

            @Override
            public void onAdLoaded() {
                log("-----hf------onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                log("-----hf------onAdOpened");
            }

            @Override
            public void onAdClicked() {
                log("-----hf------onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                log("-----hf------onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                log("-----hf------onAdClosed");
            }
        });
        adView.loadAd(adRequest);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the bottom centre, 1 pixel above the edge, on top of the
        // existing content.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.bottomMargin = 1;

        if (adView != null) {
            mActivity.addContentView(adView, layoutParams);
        }
    }

    /**
     * Hides the banner, detaches it from its parent, destroys it and clears the field; with no
     * banner it only sets adView to null.
     */
    public void removeAllViews() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (null != parent && parent instanceof ViewGroup) {
                parent.removeView(adView);
            }
            // Destroying releases the ad view; it must not be reused afterwards, which is why the
            // field is then nulled.
            adView.destroy();
        }
        adView = null;
    }

    public void showToast(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context so the toast does not depend on a dialog or view
                // context.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the confirmation dialog on the UI thread; text is not used.
     */
    public void exitGame(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quit();
            }
        });
    }

    /**
     * Only prints a fixed message through syso.
     */
    private void sdkExit() {
        syso("退出游戏");
    }

    /**
     * Builds the dialog with mContext, so onCreate must have assigned it before this runs.
     */
    private void quit() {
        new AlertDialog.Builder(mContext)
                .setTitle("Exit the game?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Ok finishes the activity and then ends the whole process with status 0;
                        // Cancel only lets the dialog close.
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                }).show();
    }

    /**
     * All diagnostic output in this class goes to logcat at info level under the tag "TAG".
     */
    public void log(String msg) {
        Log.i("TAG", msg);
    }

    /**
     * Writes to standard output with a "--->msg:" prefix.
     */
    public void syso(String msg) {
        System.out.println("--->msg:" + msg);
    }

    /**
     * Returns 0 whatever param is.
     */
    public int getFlag(String param) {
        return 0;
    }

}
