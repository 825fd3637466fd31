package app.observation.publish

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import com.ixsadex.android.toulouse.R

import n.g.a.j0.f_2
import n.g.b.o_2

class ObservationPostCallback<T>(val fragment: PostObservationFragment) : f_2 {

    override fun c(exception: Exception?, response: Any?) {
        val res = response as o_2
        val logMessage = "res : $res"

        // Swaps the progress bar back for the publish button so another observation can be posted.
        fragment.view?.findViewById<ProgressBar>(R.id.post_progress)!!.visibility = View.INVISIBLE
        fragment.view?.findViewById<Button>(R.id.btn_publish)!!.visibility = View.VISIBLE
        Toast.makeText(fragment.activity, "Votre observation a bien été postée", Toast.LENGTH_SHORT).show()

        val code = res.b.b
        val message = res.a as String
    }
}
