/*
 * Handles the about screen's buttons and picks the action from the index given at construction.
 * Index 0 passes the contact address to MailHelper.sendMail, 1 shares the store link, 2 opens the
 * Facebook page, 3 opens this app's store page and 4 searches the publisher's apps. For indices 0
 * to 4, host must be an AboutFragment, because each of those branches casts it.
 */
package app.ui.fragments.about

import android.content.Intent
import android.net.Uri
import android.view.View
import app.ui.common.lib.android.helper.MailHelper
import com.ixsadex.android.toulouse.R

class AboutClickListener(
        private val index: Int,
        private val host: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (host as AboutFragment).context?.let {
                    MailHelper.sendMail(it, host.getString(R.string.app_mail_contact), null)
                }
                return
            }

            1 -> {
                (host as AboutFragment).context?.let {
                    with(Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        // The shared text links to the store page, built from the context's
                        // package name.
                        putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${it.packageName}")
                        putExtra(Intent.EXTRA_SUBJECT, "Une super appli Météo !")
                    }) {
                        it.startActivity(this)
                    }
                }
                return
            }

            2 -> {
                val facebookUrl = "https://www.facebook.com/${(host as AboutFragment).getString(R.string.fb_page_name)}"
                val intent = try {
                    host.activity?.packageManager?.getPackageInfo("com.facebook.katana", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=$facebookUrl"))
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
                }
                host.startActivity(intent)
                return
            }

            3 -> {
                (host as AboutFragment).startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=${host.activity?.packageName}")
                        )
                )
                return
            }

            4 -> {
                (host as AboutFragment).startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:${host.getString(R.string.app_publisher)}")
                        )
                )
                return
            }

            else -> throw NullPointerException()
        }
    }
}
