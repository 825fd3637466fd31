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

        // Swaps the progress bar back for the publish button so another observation can be posted.
        // The form may be gone by now, when the user left it before the answer.
        fragment.view?.findViewById<ProgressBar>(R.id.post_progress)?.visibility = View.INVISIBLE
        fragment.view?.findViewById<Button>(R.id.btn_publish)?.visibility = View.VISIBLE

        // response is null when the post failed before an answer.
        val code = response?.headers?.code()
        val posted = exception == null && code in 200..299
        fragment.activity?.let {
            Toast.makeText(it, if (posted) "Votre observation a bien été postée" else "Votre observation n'a pas pu être postée", Toast.LENGTH_SHORT).show()
        }
    }
}
