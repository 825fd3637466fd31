/*
 * Drives the photo grid, slideshow, photo form, observation list and observation form inside
 * MainActivity against the webservice stub from AppTestBase. Each test shows a fragment, waits for
 * its view or its list to fill, then acts through views and Robolectric shadows: clicks,
 * permission grants, camera results and toasts. Failure paths come from stopping the stub, or from
 * pointing external storage at a path that can't be written, and each is undone before the next
 * step. The stub is restarted in the same way after each stop, so later steps and later tests have
 * a webservice again.
 */
package com.ixsadex.android.toulouse

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.observation.publish.ObservationsFragment
import app.observation.publish.PostObservationFragment
import app.photo.fragments.PhotosFragment
import app.photo.fragments.PhotosFragment2
import app.photo.fragments.PostPhotoFragment
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.ui.activity.PhotosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Jobs 11-14: the photos and observations lists and their forms. */
@RunWith(RobolectricTestRunner::class)
class PhotosObservationsTest : AppTestBase() {

    /**
     * setup() takes the activity through create, start and resume before the fragment is shown,
     * and this returns once that fragment has a view.
     */
    private fun open(fragment: androidx.fragment.app.Fragment): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.showFragment(fragment)
        waitFor { fragment.view != null }
        return activity
    }

    /**
     * This counts what the grid's adapter holds and reads 0 while there is no view or adapter yet.
     */
    private fun photoCount(fragment: PhotosFragment) = fragment.view?.findViewById<GridView>(R.id.grid_view)?.adapter?.count ?: 0

    private fun observationCount(fragment: ObservationsFragment) =
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0

    @Test
    fun aTappedPhotoOpensTheSlideshowThereAndTheButtonTheForm() {
        val photos = PhotosFragment()
        val activity = open(photos)
        assertTrue(waitFor { photoCount(photos) > 1 })
        val grid = photos.requireView().findViewById<GridView>(R.id.grid_view)
        // This builds the view for the second photo and clicks it, as a tap on the grid would.
        grid.adapter.getView(1, null, grid).performClick()
        // The shadow records the intent the click started instead of launching it.
        val slideshow = shadowOf(activity).nextStartedActivity
        assertEquals(PhotosActivity::class.java.name, slideshow.component?.className)
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, slideshow.getIntExtra("position", -1))
        // The recorded intent is used to launch the slideshow activity itself.
        val host = Robolectric.buildActivity(PhotosActivity::class.java, slideshow).setup().get()
        val pages = host.supportFragmentManager.findFragmentByTag("cur_frag") as PhotosFragment2
        // The slideshow must hold as many pages as the grid has photos.
        assertTrue(waitFor { (pages.view?.findViewById<RecyclerView>(R.id.recycler_slideshow)?.adapter?.itemCount ?: 0) == photoCount(photos) })

        photos.requireView().findViewById<View>(R.id.fab).performClick()
        // The result of this wait is ignored; the next line makes the assertion.
        waitFor { activity.getCurrentFragment() is PostPhotoFragment }
        assertTrue(activity.getCurrentFragment() is PostPhotoFragment)
        // the grid's loader was to go a second after its photos came: the grid left, it does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aPostedPhotoIsSentAndThenListed() {
        val form = PostPhotoFragment()
        val activity = open(form)
        val view = form.requireView()
        val publish = view.findViewById<Button>(R.id.btn_publish)
        // The failure toast text is reused by both failure paths below.
        val failed = "Votre photo n'a pas pu être postée"
        // without a picture nothing is sent
        view.findViewById<EditText>(R.id.et_title).setText("Coucher de soleil")
        view.findViewById<EditText>(R.id.et_location).setText("Capitole")
        // With title and place filled but no picture, publishing only shows this toast and keeps
        // the button visible.
        publish.performClick()
        assertEquals("Veuillez vérifier les champs obligatoires", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, publish.visibility)
        // The title is emptied again so the required-field check further down has something to
        // mark.
        view.findViewById<EditText>(R.id.et_title).setText("")

        // without the storage permission the button asks for it, and a yes shows the picker
        view.findViewById<View>(R.id.iv_image).performClick()
        // Tapping the image asks for READ_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // After the grant, the result is fed back by hand; 0 in the results array is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(103, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(0))
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The picker offers three choices; the first one starts a camera intent for a result.
        assertEquals(3, picker.items.size)
        picker.clickOnItem(0)
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The camera intent carries the file the picture is to be written to.
        val photoFile = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!
        // A 1600×1200 JPEG at quality 90 is written there, standing for what the camera would
        // save.
        FileOutputStream(photoFile).use { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Returning RESULT_OK makes the form take that file as its picture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // title, place and date are required: an empty one is marked
        view.findViewById<EditText>(R.id.et_date).setText("")
        // With both title and date empty, the title field gets the required-field error.
        view.findViewById<Button>(R.id.btn_publish).performClick()
        assertEquals("Champ obligatoire", view.findViewById<EditText>(R.id.et_title).error)
        view.findViewById<EditText>(R.id.et_title).setText("Coucher de soleil")
        view.findViewById<EditText>(R.id.et_location).setText("Capitole")
        view.findViewById<EditText>(R.id.et_date).setText("16/12/2026")

        // a copy that can't be written, or a failed upload, is told and nothing is listed
        val storage = Environment.getExternalStorageDirectory().toPath()
        // The new storage root lies under the photo file, which is a plain file, so no folder can
        // be made there and the copy fails.
        ShadowEnvironment.setExternalStorageDirectory(File(photoFile, "not-a-folder").toPath())
        publish.performClick()
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, publish.visibility)
        // The real storage root is put back, and the toast log is cleared so an old toast can't
        // satisfy the next wait.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowToast.reset()
        // With the stub stopped, the upload itself fails.
        stub.stop()
        publish.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == failed })
        assertEquals(View.VISIBLE, publish.visibility)
        stub = webservice.WebserviceStub.start(8765, File("stubs/webservice/data"))

        publish.performClick()
        // The valid form clears the earlier error.
        assertNull(view.findViewById<EditText>(R.id.et_title).error)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Votre photo a bien été postée" })

        val photos = PhotosFragment()
        activity.showFragment(photos)
        // Once the post goes through, the list from the stub holds four photos.
        assertTrue(waitFor { photoCount(photos) == 4 })
    }

    @Test
    fun anObservationIsPostedWithItsChoicesAndThenListed() {
        val list = ObservationsFragment()
        val activity = open(list)
        assertTrue(waitFor { observationCount(list) > 0 })
        // The count before posting is the baseline for the final check.
        val before = observationCount(list)
        list.requireView().findViewById<View>(R.id.fab).performClick()
        waitFor { activity.getCurrentFragment() is PostObservationFragment }
        val view = activity.getCurrentFragment()!!.requireView()

        view.findViewById<Button>(R.id.btn_publish).performClick()
        // An empty form marks the department field.
        assertEquals("Champ obligatoire", view.findViewById<EditText>(R.id.et_location_dpt).error)
        val pictos = view.findViewById<RecyclerView>(R.id.recycler_pictos)
        // The RecyclerView creates no children until it is measured and laid out, and getChildAt
        // would return null without these two calls.
        pictos.measure(0, 0)
        pictos.layout(0, 0, 1080, 300)
        // Picks the third picto and the fourth temperature choice.
        pictos.getChildAt(2).performClick()
        view.findViewById<Spinner>(R.id.spin_temp).setSelection(3)
        view.findViewById<EditText>(R.id.et_location_city).setText("Blagnac")
        view.findViewById<EditText>(R.id.et_location_dpt).setText("31")
        // a post that fails is told as such
        stub.stop()
        view.findViewById<Button>(R.id.btn_publish).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Votre observation n'a pas pu être postée" })
        stub = webservice.WebserviceStub.start(8765, File("stubs/webservice/data"))

        // the form left before the answer
        view.findViewById<Button>(R.id.btn_publish).performClick()
        // The list is shown before the answer comes, and the success toast must still appear.
        val again = ObservationsFragment()
        activity.showFragment(again)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Votre observation a bien été postée" })
        // Only a refresh brings the new observation into the list, making one more than before.
        again.requestRefresh()
        assertTrue(waitFor { observationCount(again) == before + 1 })
    }
}
