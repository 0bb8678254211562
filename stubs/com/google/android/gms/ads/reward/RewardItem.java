// Stand-in for AdMob's RewardItem, which is not served here.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
