package app.ui.common.lib.android.helper

import android.content.Context
import android.content.Intent
import android.net.Uri

object MailHelper {

    /**
     * Opens the user's mail app on a new message to the given address, with an optional subject.
     */
    fun sendMail(context: Context, to: String, subject: String?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        context.startActivity(intent)
    }
}
