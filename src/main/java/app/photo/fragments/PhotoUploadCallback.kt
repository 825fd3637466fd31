package app.photo.fragments

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.ixsadex.android.toulouse.R
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Response
import java.io.File

class PhotoUploadCallback(private val mInstance: PostPhotoFragment,
                             private val file: File
) : FutureCallback<Response<String>> {

    /**
     * Hides the progress bar, restores the publish button and removes the local file. res is Ion's
     * response to the upload, with the server's String answer.
     */
    override fun onCompleted(exception: Exception?, res: Response<String>?) {
        val response = res as Response<String>

        val vProgress = mInstance.requireView().findViewById<ProgressBar>(R.id.post_progress)
        vProgress.visibility = View.INVISIBLE


        val vPublish = mInstance.requireView().findViewById<Button>(R.id.btn_publish)
        vPublish.visibility = View.VISIBLE
        Toast.makeText(
                mInstance.activity,
                "Votre photo a bien été postée",
                Toast.LENGTH_SHORT
        ).show()
            val errorCode: Int? = response.headers?.code()
            val message: String? = response.result

        // delete file after upload
        if (file.exists()) {
            file.delete()
        }
    }
}
