/*
 * Keypad button view that inflates the keypad_button layout into itself and fills two labels from
 * the bigText and smallText XML attributes. While a finger is down, a circle overlay is shown; it
 * is hidden again on release or cancel.
 */
package com.melnerio.tools

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnerio.R

/**
 * Custom RelativeLayout for Keypad Digits
 */
class KeyPadDigitView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Read only once in init; assigning these later does not change the shown labels.
     */
    var bigText: String?
    var smallText: String?
    private val overlayView: RelativeLayout
    /** The label that shows smallText. */
    val smallTextView: TextView

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.KeyPadDigitView, 0, 0)
        bigText = attributes.getString(R.styleable.KeyPadDigitView_bigText)
        smallText = attributes.getString(R.styleable.KeyPadDigitView_smallText)
        // The typed array must be recycled only after both attributes are read.
        attributes.recycle()

        // Passing this as the root attaches the inflated children, so the findViewById calls below
        // can find them; it must run before those lookups.
        View.inflate(getContext(), R.layout.keypad_button, this)

        overlayView = findViewById(R.id.keypad_circle)
        val mainText = findViewById<TextView>(R.id.keypad_main)
        val subText = findViewById<TextView>(R.id.keypad_sub)
        mainText.text = bigText
        subText.text = smallText
        smallTextView = subText
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Called first so the standard click handling still runs; its return value is ignored.
        super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                overlayView.visibility = VISIBLE
                // Returning true on ACTION_DOWN is what lets this view receive the later up or
                // cancel that hides the overlay.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                overlayView.visibility = GONE
                return true
            }
        }
        // Moves and other actions return false whatever the superclass decided.
        return false
    }
}
