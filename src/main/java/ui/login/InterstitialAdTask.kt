/*
 * Runnable posted by BaseActivity.trackScreen that loads one interstitial for the activity unless
 * it has been destroyed. It first destroys and clears the ad held in a static WeakReference. It
 * then requests a new ad for the alias in ads_conf_interstitial_alias. If the result is an
 * interstitial, it is kept in that same reference and given a wrapper built around
 * BaseActivity.adListener.
 */
package ui.login

import com.ixsadex.android.toulouse.R
import java.lang.ref.WeakReference
import tv.recatch.adsmanager.common.GenericAd
import tv.recatch.adsmanager.common.GenericAdInterstitial

class InterstitialAdTask(activity: BaseActivity) : Runnable {
    var activity: BaseActivity? = activity
    override fun run() {

        activity?.let {
            if (!it.destroyed) {
                val interstitialAlias = it.getString(R.string.ads_conf_interstitial_alias)
                val adListener = BaseActivity.adListener

                // Destroy the previously loaded interstitial, if any
                u.a.a.f.b.a?.get()?.destroy()
                u.a.a.f.b.a?.clear()

                var genericAd: GenericAdInterstitial? = null

                // While this flag is set no ad is requested and genericAd stays null, so nothing
                // is stored.
                if (u.a.a.a.d) {
                    u.a.a.a.e("InterstitialPresenter AdsManager working in AdFree mode")
                } else if (interstitialAlias != null) {
                    val loadedAd: GenericAd? = u.a.a.a.c(it, it, interstitialAlias)

                    loadedAd?.q(-1)

                    // A result that is not a GenericAdInterstitial becomes null here, and then
                    // nothing is stored or called.
                    genericAd = loadedAd as? GenericAdInterstitial
                }

                if (genericAd != null) {
                    // The next run destroys whatever this reference still points to, so at most
                    // one interstitial from this task is kept.
                    u.a.a.f.b.a = WeakReference(genericAd)
                    genericAd.p(u.a.a.f.a(genericAd, true, adListener))

                    genericAd.n()
                }
            }
        }
    }
}
