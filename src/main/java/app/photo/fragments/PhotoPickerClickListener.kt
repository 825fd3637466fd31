package app.photo.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.IOException

/**
 * Answers the picker dialog of BaseActivity.showPhotoPicker. items are its labels: 0 takes a new
 * photo with the camera into the file createImageFile makes, 1 picks an existing one from the
 * gallery, 2 cancels. Both intents start from the fragment, so the result comes back to
 * PostPhotoFragment.onActivityResult.
 */
class PhotoPickerClickListener(private val fragment: PostPhotoFragment,
                               items: Array<CharSequence>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                try {
                    val photoFile = fragment.createImageFile()
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                    fragment.startActivityForResult(intent, fragment.cameraRequestCode)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                fragment.startActivityForResult(intent, fragment.galleryRequestCode)
            }
            else -> dialog.dismiss()
        }
    }
}
