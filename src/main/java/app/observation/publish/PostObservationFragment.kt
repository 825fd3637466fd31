/*
 * Collects an observation from a form and posts it to the webservice. A horizontal list of
 * pictograms, built from JSON strings in a resource array, records the chosen row. Three spinners
 * report their chosen texts to this fragment, which stores them in fields. The publish button
 * checks that city and department are filled, swaps itself for a progress bar and sends every
 * value as form body parameters with Ion. The response goes to an ObservationPostCallback built
 * with this fragment.
 */
package app.observation.publish

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.BaseFragment
import com.google.android.material.textfield.TextInputEditText
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.TmpUtils
import fr.endofline.citiesweather.helpers.app.PictoHelper
import com.koushikdutta.ion.Ion
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Arrays

class PostObservationFragment : BaseFragment(), AdapterView.OnItemSelectedListener {

    /**
     * The required fields, which publish checks for emptiness; onViewCreated fills this array, so
     * the publish handler relies on it having run.
     */
    private var editTexts: Array<EditText>? = null

    /**
     * -1 means no row is chosen; a click stores the adapter position here.
     */
    private var selectedPictoIndex = -1
    /**
     * Written only while the selected row binds, from its JSON "value"; it is posted as "-1" if no
     * pictogram was picked.
     */
    private var selectedPicto = -1

    override fun logVisibility() {
        super.logVisibility()
        navigateToPage("Post-Observation")
    }

    override fun getLayoutResId(): Int = R.layout.fragment_post_obs

    override fun onResultsReady() {

    }

    private inner class PictoAdapter(private val pictoItems: List<String>, private val itemLayoutRes: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return pictoItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val pictoHolder = holder as PictoHolder
            // Selection is drawn from the stored index, so each rebind overrides the toggle made
            // in onClick and only one row appears selected.
            pictoHolder.itemContainer.isSelected = position == selectedPictoIndex

            val pictoJson = pictoItems[position]
            try {
                // Each item is a JSON object with value, picto and label; optInt gives 0 and
                // optString "" when a key is missing.
                val pictoObject = JSONObject(pictoJson)
                val value = pictoObject.optInt("value")
                val picto = pictoObject.optInt("picto")
                val label = pictoObject.optString("label")

                // Deriving the posted value here means it follows the clicked row once
                // notifyDataSetChanged rebinds it.
                if (position == selectedPictoIndex) {
                    selectedPicto = value
                }

                val pictoRes = PictoHelper.getResPicto(activity, picto)

                // A pictogram with no drawable (resource id 0) leaves the row's label, image and
                // tag unset.
                if (pictoRes != 0) {
                    val pictoLabeltview: TextView = pictoHolder.itemView.findViewById(R.id.tv_label)
                    pictoLabeltview.text = label

                    val pictoPictoview: ImageView = pictoHolder.itemView.findViewById(R.id.iv_picto)
                    pictoPictoview.setImageDrawable(resources.getDrawable(pictoRes))

                    pictoHolder.itemView.tag = pictoJson
                }
            } catch (e: JSONException) {
                // A malformed item is logged and its row left unfilled; the other rows still bind.
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
            return PictoHolder(view)
        }
    }

    private inner class PictoHolder(val itemContainer: View) : RecyclerView.ViewHolder(itemContainer), View.OnClickListener {
        init {
            itemContainer.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // RecyclerView gives -1 (NO_POSITION) while its data is changing; no row then matches
            // the index.
            selectedPictoIndex = adapterPosition
            v.isSelected = !v.isSelected

            // Rebinding every row clears the old selection and writes selectedPicto from the new
            // one.
            this@PostObservationFragment.view?.findViewById<RecyclerView>(R.id.recycler_pictos)?.run {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The latest texts from the three spinners, sent as they are; each stays null until its
     * spinner reports a selection.
     */
    private var temperatureValue: String? = null
    private var windSpeedValue: String? = null
    private var windDirectionValue: String? = null

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

        // One listener serves three spinners, so the parent is compared with each spinner by id to
        // pick the field.
        if (parent == requireView().findViewById<Spinner>(R.id.spin_temp)) {
            temperatureValue = requireView().findViewById<Spinner>(R.id.spin_temp).adapter.getItem(pos).toString()
        } else if (parent == requireView().findViewById<Spinner>(R.id.spin_wind_dir)) {
            windDirectionValue = requireView().findViewById<Spinner>(R.id.spin_wind_dir).adapter.getItem(pos).toString()
        } else if (parent == requireView().findViewById<Spinner>(R.id.spin_wind_speed)) {
            windSpeedValue = requireView().findViewById<Spinner>(R.id.spin_wind_speed).adapter.getItem(pos).toString()
        }
    }

    /**
     * With nothing selected, temperature becomes "N.C" and both wind values become empty.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
        if (parent == requireView().findViewById<Spinner>(R.id.spin_temp)) {
            temperatureValue = "N.C"
        } else if (parent == requireView().findViewById<Spinner>(R.id.spin_wind_dir)) {
            windDirectionValue = ""
        } else if (parent == requireView().findViewById<Spinner>(R.id.spin_wind_speed)) {
            windSpeedValue = ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only city and department are required; username, pressure and comment are sent even when
        // empty.
        editTexts = arrayOf(requireView().findViewById(R.id.et_location_city), requireView().findViewById(R.id.et_location_dpt))

        requireView().findViewById<RecyclerView>(R.id.recycler_pictos).apply {

            setHasFixedSize(true)

            val pictoItems = this@PostObservationFragment.resources.getStringArray(R.array.post_pictos_json)
            // Each string of post_pictos_json becomes one row, laid out with view_picto_post.
            adapter = PictoAdapter(Arrays.asList(*pictoItems), R.layout.view_picto_post)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            setLayoutManager(layoutManager)

            itemAnimator = DefaultItemAnimator()
        }

        // -----------------------------------------
        val windDirectionAdapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.wind_array, android.R.layout.simple_spinner_item)
        windDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spin_wind_dir).run {
            adapter = windDirectionAdapter
            onItemSelectedListener = this@PostObservationFragment
        }

        // -----------------------------------------
        val speedArray = ArrayList<String>()
        // "-" comes first, then 0 to 150 in steps of 10: i from 0 to 15 gives "0", "10", …, "150",
        // for 17 entries in all.
        speedArray.add("-")
        for (i in 0..15) {
            speedArray.add((10 * i).toString())
        }
        val windSpeedAdapter = ArrayAdapter(requireContext(),
                android.R.layout.simple_spinner_item, speedArray)
        windSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spin_wind_speed).run {
            adapter = windSpeedAdapter
            onItemSelectedListener = this@PostObservationFragment
        }

        // -----------------------------------------
        val tempArray = ArrayList<String>()
        tempArray.add("-")
        // Negating i lists temperatures from hot to cold: i = -40 gives "40" right after "-", and
        // i = 40 gives "-40", for 82 entries in all.
        for (i in -40..40) {
            tempArray.add((-i).toString())
        }
        val temperatureAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, tempArray)
        temperatureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spin_temp).run {
            adapter = temperatureAdapter
            onItemSelectedListener = this@PostObservationFragment
        }

        // -----------------------------------------
        val actionListener = TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Next on the department or pressure field hides the keyboard, and returning true
                // consumes the action so focus doesn't move on. Any other action falls through to
                // default handling.
                TmpUtils.hideSoftKeyboard(activity, v)
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        }
        requireView().findViewById<TextInputEditText>(R.id.et_location_dpt)
                .setOnEditorActionListener(actionListener)
        requireView().findViewById<TextInputEditText>(R.id.et_pressure)
                .setOnEditorActionListener(actionListener)

        // -----------------------------------------
        requireView().findViewById<Button>(R.id.btn_publish).setOnClickListener {
            var hasError = false
            // The loop checks every field without stopping, so each empty one gets its error, not
            // only the first.
            for (e in editTexts!!) {
                val s = e.text.toString()
                if (TextUtils.isEmpty(s)) {
                    e.error = "Champ obligatoire"
                    if (!hasError) {
                        hasError = true
                    }
                } else {
                    e.error = null
                }
            }

            if (hasError) {
                Toast.makeText(activity, "Veuillez vérifier les champs obligatoires", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The button is hidden so it can't be pressed again while the post is pending.
            requireView().findViewById<Button>(R.id.btn_publish).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.post_progress).visibility = View.VISIBLE

            // The city code from code_ws is sent as "ville"; the pictogram goes as its numeric
            // value, and the spinner values as the texts shown.
            val responseFuture = Ion.with(context)
                    .load(WebserviceUrlBuilder.getInstance(activity).postObsUrl)
                    .setBodyParameter("ville", resources.getString(R.string.code_ws))
                    .setBodyParameter("pseudo", requireView().findViewById<TextInputEditText>(R.id.et_username).text.toString())
                    .setBodyParameter("localisation", requireView().findViewById<TextInputEditText>(R.id.et_location_city).text.toString())
                    .setBodyParameter("departement", requireView().findViewById<TextInputEditText>(R.id.et_location_dpt).text.toString())
                    .setBodyParameter("picto", selectedPicto.toString())
                    .setBodyParameter("temperature", temperatureValue)
                    .setBodyParameter("observation2", requireView().findViewById<TextInputEditText>(R.id.et_commentary).text.toString())
                    .setBodyParameter("pression", requireView().findViewById<TextInputEditText>(R.id.et_pressure).text.toString())
                    .setBodyParameter("dirvent", windDirectionValue)
                    .setBodyParameter("forcevent", windSpeedValue)
                    .asString()

            // The request's future feeds a second future, which reports to the post callback
            val resultFuture = responseFuture.withResponse()
            // Inside the click lambda, this is the fragment, so the callback is built with it.
            resultFuture.setCallback(ObservationPostCallback(this))
        }
    }
}
