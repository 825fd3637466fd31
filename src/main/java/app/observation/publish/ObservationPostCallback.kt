package app.observation.publish

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import com.ixsadex.android.toulouse.R

import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Response

class ObservationPostCallback(val fragment: PostObservationFragment) : FutureCallback<Response<String>> {

    override fun onCompleted(exception: Exception?, response: Response<String>?) {
        val res = response as Response<String>
        val logMessage = "res : $res"

        // Swaps the progress bar back for the publish button so another observation can be posted.
        fragment.view?.findViewById<ProgressBar>(R.id.post_progress)!!.visibility = View.INVISIBLE
        fragment.view?.findViewById<Button>(R.id.btn_publish)!!.visibility = View.VISIBLE
        Toast.makeText(fragment.activity, "Votre observation a bien été postée", Toast.LENGTH_SHORT).show()

        val code = res.headers?.code()
        val message = res.result
    }
}
