// Stand-in for Google Mobile Ads (MobileAds, AdRequest, AdView, InterstitialAd, AdListener): no
// real ads. A load succeeds on the main Looper; a loaded interstitial shows at once, reporting
// onAdOpened then onAdClosed on the main Looper. A banner AdView is an empty frame.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    @JvmStatic fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

class InterstitialAd(context: Context) {
    private val main = Handler(Looper.getMainLooper())
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) { main.post { isLoaded = true; adListener?.onAdLoaded() } }
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        main.post { adListener?.onAdOpened(); adListener?.onAdClosed() }
    }
}
