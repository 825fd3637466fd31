package com.ixsadex.android.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object TmpUtils {

    /**
     * Closes the soft keyboard opened for the given view.
     */
    fun hideSoftKeyboard(activity: Activity?, view: View?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
