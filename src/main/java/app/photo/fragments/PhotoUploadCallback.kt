package app.photo.fragments

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.ixsadex.android.toulouse.R
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Response
import java.io.File

class PhotoUploadCallback(private val fragment: PostPhotoFragment,
                             private val file: File
) : FutureCallback<Response<String>> {

    /**
     * Hides the progress bar, restores the publish button, tells whether the photo was posted and
     * removes the local compressed copy (the picked photo stays). response is Ion's response to the
     * upload, with the server's String answer; it is null when the upload failed before one.
     */
    override fun onCompleted(exception: Exception?, response: Response<String>?) {

        // The form may be gone by now, when the user left it before the answer.
        val progressBar = fragment.view?.findViewById<ProgressBar>(R.id.post_progress)
        progressBar?.visibility = View.INVISIBLE


        val publishButton = fragment.view?.findViewById<Button>(R.id.btn_publish)
        publishButton?.visibility = View.VISIBLE
        val code: Int? = response?.headers?.code()
        fragment.activity?.let {
            Toast.makeText(
                    it,
                    if (exception == null && code in 200..299) "Votre photo a bien été postée" else "Votre photo n'a pas pu être postée",
                    Toast.LENGTH_SHORT
            ).show()
        }

        // delete file after upload
        if (file.exists()) {
            file.delete()
        }
    }
}
