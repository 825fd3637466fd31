/*
 * Turns HTML text into a Spanned for text views, whether the text is passed in or read from the
 * about screen's string resources. Each getXxxText method reads one resource through getHtml,
 * which hands it to toHtml.
 */
package fr.endofline.citiesweather.helpers.app

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.ixsadex.android.toulouse.R

/**
 * HTML texts turned into styled text with clickable links.
 */
object StringHelper {

    /**
     * A null input is read as empty text instead of failing.
     */
    fun toHtml(html: String?): Spanned {
        // From API 24 the flags overload is used. FROM_HTML_MODE_LEGACY keeps the older parsing,
        // so both branches render the same markup alike.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Older releases only have the one-argument form, which is deprecated from API 24.
            @Suppress("DEPRECATION")
            Html.fromHtml(html ?: "")
        }
    }

    private fun getHtml(context: Context, resId: Int): Spanned = toHtml(context.getString(resId))

    fun getWebmasterSiteText(context: Context): Spanned = getHtml(context, R.string.about_webmaster)

    fun getDetailSiteText(context: Context): Spanned = getHtml(context, R.string.about_detail_site)

    fun getAboutSiteText(context: Context): Spanned = getHtml(context, R.string.about_site)

    fun getContactSiteText(context: Context): Spanned = getHtml(context, R.string.about_contact_site)

    fun getContactAppText(context: Context): Spanned = getHtml(context, R.string.about_contact_app)

    fun getDevText(context: Context): Spanned = getHtml(context, R.string.about_dev)

    fun getDesignText(context: Context): Spanned = getHtml(context, R.string.about_design)

    fun getSponsorText(context: Context): Spanned = getHtml(context, R.string.about_sponsor)
}
