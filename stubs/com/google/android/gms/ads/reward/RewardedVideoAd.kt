// Stand-in for Google Mobile Ads rewarded video (RewardedVideoAd, RewardedVideoAdListener,
// RewardItem): no real ads. A load succeeds on the main Looper; a loaded video shows at once and
// reports, on the main Looper, opened, started, onRewarded, then onRewardedVideoAdClosed.
package com.google.android.gms.ads.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardItem internal constructor(val type: String, val amount: Int)

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(reward: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
}

class RewardedVideoAd internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) { main.post { isLoaded = true; rewardedVideoAdListener?.onRewardedVideoAdLoaded() } }
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        main.post {
            rewardedVideoAdListener?.run {
                onRewardedVideoAdOpened(); onRewardedVideoStarted(); onRewarded(RewardItem("reward", 1)); onRewardedVideoAdClosed()
            }
        }
    }
    fun resume(context: Context) {}
    fun pause(context: Context) {}
    fun destroy(context: Context) { rewardedVideoAdListener = null }
}
