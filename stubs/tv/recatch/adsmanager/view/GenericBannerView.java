// Stand-in for the ads SDK (tv.recatch.adsmanager), which can't be had here: the banner view.
// k() shows a plain grey placeholder ("Publicité") inside it and then tells its listener it loaded.
package tv.recatch.adsmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tv.recatch.adsmanager.common.GenericAd;
import tv.recatch.adsmanager.common.GenericAdBanner;

public class GenericBannerView extends FrameLayout
{
    private GenericAdBanner banner;
    private GenericAd.a listener;

    public GenericBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Sets the banner configuration. */
    public void f(GenericAdBanner banner)
    {
        this.banner = banner;
    }

    /** Sets the listener. */
    public void e(GenericAd.a listener)
    {
        this.listener = listener;
    }

    /** Loads the banner for a placement alias, on behalf of a screen. */
    public void k(String alias, Fragment owner)
    {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Publicité");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.parseColor("#212121"));
        placeholder.setBackgroundColor(Color.parseColor("#BDBDBD"));
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        // as a network banner does, it answers after its load, on the main thread
        final GenericAd.a answer = listener;
        if (answer != null)
        {
            new Handler(Looper.getMainLooper()).post(() -> answer.f(placeholder));
        }
    }
}
