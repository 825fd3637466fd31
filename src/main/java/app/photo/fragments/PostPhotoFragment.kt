/*
 * Collects a photo and its details from the user and uploads them as a multipart form. Tapping the
 * image checks storage permission and opens the picker through the host BaseActivity.
 * onActivityResult then resolves the chosen file into photoPath and previews it with
 * loadScaledBitmap. createImageFile is the other writer of photoPath, so a result with
 * cameraRequestCode reads the file it last created. Tapping publish validates the required fields,
 * decodes the picture again at 720x720, writes it as a JPEG file and sends it with Ion, handing
 * the outcome to PhotoUploadCallback.
 */
package app.photo.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.koushikdutta.ion.Ion
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.TmpUtils
import app.ui.fragments.BaseFragment
import ui.login.BaseActivity
import app.ui.main.PermissionsClickListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

class PostPhotoFragment : BaseFragment() {

    /**
     * Request codes matched in onActivityResult; results under any other code are ignored there.
     */
    internal val cameraRequestCode = 101
    internal val galleryRequestCode = 102
    /**
     * Format of the prefilled date field; the field text is sent unchanged as date_photo.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    /**
     * Absolute path of the current picture, set by createImageFile or by a gallery result and read
     * by the preview and by publish. It stays null until one of those runs.
     */
    private var photoPath: String? = null
    /**
     * Only title, location and date are in this array, so only they are required; email and
     * commentary are sent even when empty.
     */
    private lateinit var editTexts: Array<EditText>

    override fun getLayoutId(): Int = R.layout.fragment_post_photo

    override fun logVisibility() {
        super.logVisibility()
        navigateToPage("Post-Photo")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        editTexts = arrayOf(
            view.findViewById(R.id.et_title),
            view.findViewById(R.id.et_location),
            view.findViewById<TextInputEditText>(R.id.et_date)
        )
        // Prefills today's date, so the date field passes validation unless the user clears it.
        view.findViewById<TextInputEditText>(R.id.et_date).setText(dateFormat.format(Date()))

        // Next on the commentary field hides the keyboard and consumes the action, so focus does
        // not move on; other actions fall through to the default handling.
        view.findViewById<TextInputEditText>(R.id.et_commentary).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                TmpUtils.hideSoftKeyboard(activity, v)
                return@OnEditorActionListener true
            }
            false
        })

        // navType 0 is the image tap and 1 is the publish button; both listeners get this fragment
        // as their target.
        view.findViewById<ImageView>(R.id.iv_image).setOnClickListener(ButtonClickListener(0, this))
        view.findViewById<Button>(R.id.btn_publish).setOnClickListener(ButtonClickListener(1, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves both the preview and photoPath
        // unchanged.
        if (resultCode == Activity.RESULT_OK && (requestCode == cameraRequestCode || requestCode == galleryRequestCode)) {
            if (requestCode == galleryRequestCode) {
                // Resolve the file path of the picture picked from the gallery
                val contentUri = data!!.data!!
                // The "_data" column holds the file path. The first row supplies it, and an empty
                // cursor sets photoPath to null.
                val projection = arrayOf("_data")
                val cursor = activity?.contentResolver?.query(contentUri, projection, null, null, null)!!
                val path = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("_data")) else null
                cursor.close()
                // A gallery pick replaces any path that createImageFile stored earlier.
                photoPath = path
            }
            val imageView = requireView().findViewById<ImageView>(R.id.iv_image)
            // Decoding against the view's current size subsamples the preview to roughly what the
            // ImageView shows.
            val bitmap = loadScaledBitmap(photoPath, imageView.width.toFloat(), imageView.height.toFloat())
            requireView().findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
            requireView().findViewById<ImageView>(R.id.iv_image).setBackgroundColor(Color.BLACK)
        }
    }

    @Throws(IOException::class)
    internal fun createImageFile(): File {
        // The timestamp makes the prefix unique per second; createTempFile also adds generated
        // characters before ".jpg", so two calls within one second still produce different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )
        // Stored before returning, so the later camera result can read the file without being
        // passed the path.
        photoPath = image.absolutePath
        return image
    }

    /**
     * Decodes in two passes: first the dimensions only, then a subsampled bitmap, which is rotated
     * upright from its EXIF orientation. Null without a path or a picture in the file.
     */
    fun loadScaledBitmap(path: String?, imageWidth: Float, imageHeight: Float): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // Compares source to target size on each axis; taking the smaller ratio keeps the decoded
        // image at least as large as the target on both sides. For a 4000x3000 file and the
        // 720x720 publish target, this is min(5.56, 4.17) = 4.17, rounded to 4, which decodes
        // about 1000x750.
        val sampleSize = min(options.outWidth / imageWidth, options.outHeight / imageHeight)
        options.inSampleSize = Math.round(sampleSize)
        options.inJustDecodeBounds = false
        var bitmap = BitmapFactory.decodeFile(path, options)
        val matrix = Matrix()
        var rotationAngle = 0
        try {
            // A null path returns null here, after both decode calls. If the EXIF data cannot be
            // read, the IOException is caught below and the bitmap is returned unrotated.
            val exif = ExifInterface(path ?: return null)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
            // Only the three pure rotations are handled; mirrored and other orientations leave the
            // angle at 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotationAngle = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotationAngle = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotationAngle = 270
                }
            }
            if (rotationAngle != 0) {
                val w = bitmap!!.getWidth()
                val h = bitmap.getHeight()
                matrix.postRotate(rotationAngle.toFloat())
                // Produces a new bitmap whose width and height are swapped for 90 and 270 degrees;
                // filter true smooths the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
            }
        } catch (ignored: IOException) {
        }
        return bitmap
    }

    override fun onCleanup() {
    }

    /**
     * target is typed Any but is cast to PostPhotoFragment in both branches, so any other object
     * throws ClassCastException on click.
     */
    internal class ButtonClickListener(private val navType: Int,
                              private val target: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when (navType) {
                0 -> {
                    // Request permissions if not already granted
                    val activity = (target as PostPhotoFragment).activity
                    // Only a BaseActivity host supplies storageRequestCode and showPhotoPicker;
                    // under any other activity the tap does nothing.
                    if (activity is BaseActivity) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Explain why the permission is needed when the user has already denied it
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                // The message stays up until dismissed, and its settings action is
                                // handled by PermissionsClickListener.
                                val snackbar = Snackbar.make(activity.findViewById<View>(R.id.master_layout), "Cette permission est nécessaire pour accéder aux photos. Vérifiez les autorisations dans les réglages de votre appareil.",
                                        Snackbar.LENGTH_INDEFINITE)
                                snackbar.setAction("Réglages", PermissionsClickListener(activity))
                                snackbar.show()
                            } else {
                                // The grant is delivered to the activity's permission callback
                                // under storageRequestCode, not to this listener.
                                ActivityCompat.requestPermissions(activity,
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                        activity.storageRequestCode)
                            }
                        } else {
                            activity.showPhotoPicker()
                        }
                    }
                }

                1 -> {
                    val fragment = target as PostPhotoFragment
                    var foundError = false
                    // Every field is visited with no early exit, so all empty fields get the
                    // required marker and filled fields lose any stale one.
                    for (editText in fragment.editTexts) {
                        if (TextUtils.isEmpty(editText.text.toString())) {
                            foundError = true
                            editText.error = "Champ obligatoire"
                        } else {
                            editText.error = null
                        }
                    }
                    // The picture is required too: none picked, or none in the picked file, is an error.
                    val photo = fragment.loadScaledBitmap(fragment.photoPath,
                            720f, 720f)
                    // The bitmap is decoded even when a field has already failed, because its null
                    // result is part of this check.
                    if (foundError || photo == null) {
                        Toast.makeText(fragment.activity, "Veuillez vérifier les champs obligatoires", Toast.LENGTH_SHORT).show()
                    } else {
                        // Hiding the button while the progress bar is shown keeps the form from
                        // being submitted again during the upload.
                        fragment.view!!.findViewById<Button>(R.id.btn_publish).visibility = View.INVISIBLE
                        fragment.view!!.findViewById<ProgressBar>(R.id.post_progress).visibility = View.VISIBLE

                        val date = fragment.view!!.findViewById<TextInputEditText>(R.id.et_date).text.toString()

                        // Scaled toward 720x720 above and then recompressed as 90% JPEG. This keeps
                        // the upload small whatever the source resolution.
                        val os: FileOutputStream?
                        val compressedImage = File(Environment.getExternalStorageDirectory(), System.currentTimeMillis().toString() + "_compressed.jpg")
                        // The JPEG is built in memory first and then written to a file named by
                        // the current milliseconds in the external storage root.
                        val buffer = ByteArrayOutputStream()
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, buffer)
                        try {
                            // An IOException while creating, opening or writing the file lands in
                            // the catch below.
                            compressedImage.createNewFile()
                            os = FileOutputStream(compressedImage)
                            os.write(buffer.toByteArray())
                            os.close()
                        } catch (e: IOException) {
                            // Without the file there is nothing to send: the form comes back as it was.
                            e.printStackTrace()
                            fragment.view!!.findViewById<Button>(R.id.btn_publish).visibility = View.VISIBLE
                            fragment.view!!.findViewById<ProgressBar>(R.id.post_progress).visibility = View.INVISIBLE
                            Toast.makeText(fragment.activity, "Votre photo n'a pas pu être postée", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // The multipart names ville, titre, lieu, date_photo, email_contact,
                        // commentaire and userfile are sent as written. The values are read from
                        // the fields at the moment of sending.
                        val uploadUrl = WebserviceUrlBuilder.getInstance(fragment.activity).postPhotoUrl
                        // The request runs asynchronously and nothing in this method restores the
                        // form afterwards; the outcome goes to PhotoUploadCallback, which receives
                        // the fragment and the compressed file.
                        Ion.with(fragment.context)
                                .load(uploadUrl)
                                .setLogging("TAG", Log.DEBUG)
                                .setMultipartParameter("ville", fragment.resources.getString(R.string.code_ws))
                                .setMultipartParameter("titre", fragment.view!!.findViewById<TextInputEditText>(R.id.et_title).text.toString())
                                .setMultipartParameter("lieu", fragment.view!!.findViewById<TextInputEditText>(R.id.et_location).text.toString())
                                .setMultipartParameter("date_photo", date)
                                .setMultipartParameter("email_contact", fragment.view!!.findViewById<TextInputEditText>(R.id.et_email).text.toString())
                                .setMultipartParameter("commentaire", fragment.view!!.findViewById<TextInputEditText>(R.id.et_commentary).text.toString())
                                .setMultipartFile("userfile", compressedImage)
                                .asString()
                                .withResponse()
                                .setCallback(PhotoUploadCallback(fragment, compressedImage))
                    }
                }

                else -> throw NullPointerException()
            }
        }
    }
}
