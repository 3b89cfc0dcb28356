/*
 * Collects dialog, form-validation and view helpers shared by the screens. showErrorDialog picks a
 * title and icon from the error text and hands them to customDialog, which inflates one common
 * dialog layout, wires its buttons to PurchaseContinuation with the caller's onClick and shows it
 * unless the activity is finishing. The two validators set an error on a TextInputLayout, and the
 * companion holds stateless helpers for the keyboard, list sizing, a shake animation and the
 * one-time on-boarding overlays.
 */
package com.melnerio.managers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Inject

class ManageUI @Inject constructor() {

    /**
     * errorMessage is matched against localized strings, so it must be the exact text of one of
     * these resources to get its title; a null or any other message falls to the generic "oops"
     * title. Only insufficient funds is matched ignoring case.
     */
    fun showErrorDialog(errorMessage: String?, errorResponse: String?, responseCode: Int, activity: Activity) {
        val title: String
        val iconResource: Int

        when {
            errorMessage == activity.getString(R.string.no_inet) -> {
                title = activity.getString(R.string.no_inet)
                iconResource = R.drawable.nointernet
            }
            errorMessage == activity.getString(R.string.slow_internet) -> {
                title = activity.getString(R.string.slow_internet)
                iconResource = R.drawable.nointernet
            }
            errorMessage.equals(activity.getString(R.string.insufficient_funds), ignoreCase = true) -> {
                title = activity.getString(R.string.insufficient_funds)
                iconResource = R.drawable.sadface
            }
            else -> {
                title = activity.getString(R.string.oops)
                iconResource = R.drawable.sadface
            }
        }

        // The message itself is not shown, only the title and icon, and the cancel button is
        // hidden.
        customDialog(activity, title, null, iconResource, hideCancelButton = true)

        // With a response code of 0 the raw response becomes the message of a non-fatal exception
        // sent to Crashlytics.
        if (responseCode == 0) {
            FirebaseCrashlytics.getInstance().recordException(Exception(errorResponse))
        }
    }

    /**
     * Fills the shared dialog layout, and each optional part keeps its layout default unless
     * given. Both buttons route to onClick, the positive one with 1 and the negative one with 0.
     * The dialog is returned even when it isn't shown.
     */
    fun customDialog(context: Activity, title: String?, message: String? = null, icon: Int? = null, showProgress: Boolean = false, isCancelable: Boolean = true, hidePositiveButton: Boolean = false, positiveButtonTitle: String? = null, hideCancelButton: Boolean = false, onClick: (Int) -> Any? = {}): AlertDialog {
        // Although the theme is fullscreen, the window is shrunk to wrap its content further down.
        val builder = AlertDialog.Builder(context, R.style.Theme_NoActionBar_Fullscreen)
        val inflater = context.layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog, null)
        builder.setView(dialogView)
        val dialog = builder.create()

        if (title != null) {
            dialogView.findViewById<TextView>(R.id.dialog_title).text = title
        }
        if (message != null) {
            dialogView.findViewById<TextView>(R.id.dialog_text).apply {
                text = message
                visibility = View.VISIBLE
            }
        }
        if (icon != null) {
            dialogView.findViewById<ImageView>(R.id.dialog_icon).apply {
                setImageResource(icon)
                visibility = View.VISIBLE
            }
        }
        // Unlike the other optional parts, the progress bar is always set explicitly, hidden
        // unless asked for.
        dialogView.findViewById<ProgressBar>(R.id.progressBar).visibility = if (showProgress) View.VISIBLE else View.GONE

        // Looked up with a safe call, so a layout without this button still works.
        dialogView.findViewById<Button>(R.id.btn_positive)?.apply {
            setOnClickListener(PurchaseContinuation(dialog, onClick, 0))
            visibility = if (hidePositiveButton) View.GONE else View.VISIBLE
            if (positiveButtonTitle != null) {
                text = positiveButtonTitle
            }
        }

        val btnNegative = dialogView.findViewById<Button>(R.id.btn_negative)
        btnNegative?.setOnClickListener(PurchaseContinuation(dialog, onClick, 1))
        btnNegative?.visibility = if (hideCancelButton) View.GONE else View.VISIBLE

        // One flag governs both cancelling with back and cancelling by a touch outside.
        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCancelable)

        // The dialog's window exists once create() has built the dialog, so the size is set on it
        // here rather than on the builder.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Showing a dialog over a finishing activity can fail, so then it is only built.
        if (!context.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /** An empty field gets its name as the error; the result is true when it is empty. */
    fun checkGeneralEditText(layout: TextInputLayout, text: String, fieldName: Int): Boolean {
        // Mind the polarity: true here means the field is empty, while emailValidationStatus
        // returns true when the input is valid. A passing check does not clear an earlier error.
        if (text.isNotEmpty()) return false
        // fieldName is a string resource id whose text becomes the error.
        layout.error = layout.context.getString(fieldName)
        return true
    }

    /** A malformed address gets the invalid-email error; the result is true when it is well formed. */
    fun emailValidationStatus(layout: TextInputLayout, email: String): Boolean {
        // The platform's EMAIL_ADDRESS pattern has to match the whole string, not just a part of
        // it.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) return true
        layout.error = layout.context.getString(R.string.appFalseEmail)
        return false
    }

    companion object {
        @JvmStatic
        fun hideKeyboard(context: Context, windowToken: IBinder?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 asks for no special hide conditions.
            imm.hideSoftInputFromWindow(windowToken, 0)
        }

        @JvmStatic
        fun setListViewHeightToContent(mListView: ListView) {
            // Without an adapter the height is left unchanged.
            val listAdapter = mListView.adapter ?: return

            var totalHeight = 0
            for (i in 0 until listAdapter.count) {
                val listItem = listAdapter.getView(i, null, mListView)
                // Passing 0 for both specs measures unconstrained (MeasureSpec.UNSPECIFIED), so
                // each row reports its natural height.
                listItem.measure(0, 0)
                // A divider is counted for every row, the last one included; for example three
                // 48px rows with a 2px divider give 150px.
                totalHeight += listItem.measuredHeight + mListView.dividerHeight
            }

            val params = mListView.layoutParams
            params.height = totalHeight
            mListView.layoutParams = params
            // The new height takes effect only on the next layout pass, hence the request.
            mListView.requestLayout()
        }

        @JvmStatic
        fun shakeView(view: View) {
            // Moves the view between 10px left and 10px right in 20ms passes; with REVERSE and 5
            // repeats it runs six passes, 120ms in total.
            val shake = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
                duration = 20
                repeatMode = Animation.REVERSE
                repeatCount = 5
            }
            view.startAnimation(shake)
        }

        @JvmStatic
        fun showOnBoardingTips(activity: Activity, type: String?, root: ViewGroup?) {
            val viewId: Int
            // "more_menu" tips have their own build flag and "viewed" preference; every other
            // type, null included, shares the general one, so the general overlay appears at most
            // once whichever screen asks first.
            if (type == "more_menu") {
                if (!activity.resources.getBoolean(R.bool.is_more_menu_on_boarding_available)) {
                    return
                }
                val preferences = activity.getSharedPreferences("more_menu_on_boarding_tips", 0)
                if (preferences.getBoolean("viewed", false)) {
                    return
                }
                // Marked viewed before the dialog is shown, so it counts as seen even if dismissed
                // at once.
                preferences.edit().putBoolean("viewed", true).apply()
                viewId = R.layout.activity_more_on_boarding
            } else {
                val preferences = activity.getSharedPreferences("on_boarding_tips", 0)
                if (preferences.getBoolean("viewed", false)) {
                    return
                }
                preferences.edit().putBoolean("viewed", true).apply()
                viewId = R.layout.activity_on_boarding
            }
            
            val inflater = activity.layoutInflater
            val view = inflater.inflate(viewId, root, false)
            
            // For the dial pad under one particular app name, the overlay hides its pointer images
            // and narration and shows the call-rates hint instead.
            if (type == "dial_pad") {
                if (activity.getString(R.string.app_name) == "Brightdial") {
                    view.findViewById<ImageView>(R.id.iv_blue_screen_primary).visibility = View.INVISIBLE
                    view.findViewById<ImageView>(R.id.iv_blue_screen_secondary).visibility = View.INVISIBLE
                    view.findViewById<ImageView>(R.id.iv_right_settings).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.tv_narration_primary).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.tv_narration_secondary).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.onboarding_call_rates).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.iv_call_counter_bubble).visibility = View.INVISIBLE
                }
            }
            
            // A light no-title theme with a transparent window background, so only the inflated
            // layout is visible over the screen.
            val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar)
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            dialog.show()

            val constraintLayout = if (viewId == R.layout.activity_more_on_boarding) {
                view.findViewById<ViewGroup>(R.id.constraint_on_boarding)
            } else {
                view.findViewById<ViewGroup>(R.id.constraint_on_boarding)
            }
            // A tap anywhere on the overlay's root layout goes to DialogDismissListener with this
            // dialog.
            constraintLayout.setOnClickListener(DialogDismissListener(dialog, 1))
        }
    }
}
