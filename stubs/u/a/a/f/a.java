// Stand-in for the ads SDK's minified interstitial presenter listener (u.a.a.f.a), which can't be
// had here: it wraps the app's listener. The stand-in interstitial shows as soon as it loads, so
// showOnLoad is only kept.
package u.a.a.f;

import android.view.View;

import tv.recatch.adsmanager.common.GenericAdInterstitial;

public class a extends GenericAdInterstitial.a
{
    private final GenericAdInterstitial ad;
    private final boolean showOnLoad;
    private final GenericAdInterstitial.a delegate;

    public a(GenericAdInterstitial ad, boolean showOnLoad, GenericAdInterstitial.a delegate)
    {
        this.ad = ad;
        this.showOnLoad = showOnLoad;
        this.delegate = delegate;
    }

    @Override
    public void e(String message)
    {
        if (delegate != null)
        {
            delegate.e(message);
        }
    }

    @Override
    public void f(View view)
    {
        if (delegate != null)
        {
            delegate.f(view);
        }
    }

    @Override
    public void i()
    {
        if (delegate != null)
        {
            delegate.i();
        }
    }

    @Override
    public void k()
    {
        if (delegate != null)
        {
            delegate.k();
        }
    }
}
