package app.photo.fragments

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.ixsadex.android.toulouse.R
import n.g.a.j0.f_2
import n.g.b.o_2
import java.io.File

class PhotoUploadCallback<T>(private val mInstance: PostPhotoFragment,
                             private val file: File
) : f_2 {

    /**
     * Hides the progress bar, restores the publish button and removes the local file. res must be
     * an o_2, or the cast throws.
     */
    override fun c(exception: Exception?, res: Any) {
        val response = res as o_2

        val vProgress = mInstance.requireView().findViewById<ProgressBar>(R.id.post_progress)
        vProgress.visibility = View.INVISIBLE


        val vPublish = mInstance.requireView().findViewById<Button>(R.id.btn_publish)
        vPublish.visibility = View.VISIBLE
        Toast.makeText(
                mInstance.activity,
                "Votre photo a bien été postée",
                Toast.LENGTH_SHORT
        ).show()
            val errorCode: Int = response.b.b
            val message: String = response.a as String

        // delete file after upload
        if (file.exists()) {
            file.delete()
        }
    }
}
