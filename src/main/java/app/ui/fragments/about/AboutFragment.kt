/*
 * Fills the about screen's text blocks from StringHelper, makes their links tappable and binds the
 * five buttons to AboutClickListener by index. The index chosen here is what selects the action in
 * AboutClickListener.onClick, so the numbering in the two files must match. Becoming visible also
 * reports the "About" screen through navigateToPage.
 */
package app.ui.fragments.about

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.ui.fragments.BaseFragment
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.app.StringHelper

/**
 * This fragment shows the about content
 */
class AboutFragment : BaseFragment() {

    override fun clearViews() = Unit

    override fun getLayoutId() = R.layout.fragment_about

    override fun refresh() = Unit

    override fun logVisibility() {
        super.logVisibility()
        // Reports the screen only on visibility events that pass BaseFragment's 100 ms filter, not
        // on every resume.
        navigateToPage("About")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The texts are set only while the fragment is attached to an activity; without one, the
        // views are left unchanged.
        activity?.let {
            requireView().findViewById<TextView>(R.id.webmaster).text = StringHelper.getWebmasterSiteText(it)
            requireView().findViewById<TextView>(R.id.detail_site).text = StringHelper.getDetailSiteText(it)
            requireView().findViewById<TextView>(R.id.site).text = StringHelper.getAboutSiteText(it)
            requireView().findViewById<TextView>(R.id.contacter_gs).text = StringHelper.getContactSiteText(it)
            requireView().findViewById<TextView>(R.id.remarques).text = StringHelper.getContactAppText(it)
            requireView().findViewById<TextView>(R.id.developpement).text = StringHelper.getDevText(it)
            requireView().findViewById<TextView>(R.id.graphisme).text = StringHelper.getDesignText(it)
            requireView().findViewById<TextView>(R.id.sponsor).text = StringHelper.getSponsorText(it)
        }

        // Without a movement method, link spans in these texts would be displayed but would not
        // react to taps.
        listOf(
            requireView().findViewById<TextView>(R.id.webmaster),
            requireView().findViewById<TextView>(R.id.detail_site),
            requireView().findViewById<TextView>(R.id.site),
            requireView().findViewById<TextView>(R.id.contacter_gs),
            requireView().findViewById<TextView>(R.id.remarques),
            requireView().findViewById<TextView>(R.id.developpement),
            requireView().findViewById<TextView>(R.id.graphisme),
            requireView().findViewById<TextView>(R.id.sponsor)
        ).forEach { textView ->
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        // Index 0 starts a mail. The indices below must match the branches in AboutClickListener,
        // where any other value throws.
        requireView().findViewById<Button>(R.id.btn_contact).setOnClickListener(AboutClickListener(0, this))
        // The share and Facebook labels insert the app name into the share_all and share_fb
        // formats.
        requireView().findViewById<Button>(R.id.btn_share).text =
                getString(R.string.share_all, getString(R.string.app_name))
        requireView().findViewById<Button>(R.id.btn_share).setOnClickListener(AboutClickListener(1, this))
        requireView().findViewById<Button>(R.id.btn_facebook).text =
                getString(R.string.share_fb, getString(R.string.app_name))
        requireView().findViewById<Button>(R.id.btn_facebook).setOnClickListener(AboutClickListener(2, this))
        // Index 3 opens this app's store listing and index 4 opens the publisher's other apps.
        requireView().findViewById<Button>(R.id.btn_app).setOnClickListener(AboutClickListener(3, this))
        requireView().findViewById<Button>(R.id.btn_all_apps).setOnClickListener(AboutClickListener(4, this))
    }
}
