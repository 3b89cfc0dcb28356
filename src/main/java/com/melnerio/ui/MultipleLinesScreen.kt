/*
 * Takes the alias JSON from the intent and stores it in the "settings" preferences, or falls back
 * to the stored copy. It then builds one single-choice row per line and records the tapped row in
 * companion fields. The submit button goes to ClickDispatcher 12. login, onLoginStarted,
 * onLoginComplete and showSelectLineError are the hooks this screen exposes around
 * signInWithPassword.
 */
package com.melnerio.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import app.clicks.ClickDispatcher
import app.login.LoginScreen
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.NumberAlias
import com.melnerio.model.SocialAccountInfo

/**
 * Lets an account with several lines (the server's "multiple_numbers" answer) pick the line to
 * log in with. Extras: "number_aliases" (JSON array of NumberAlias), and the credentials of the
 * first attempt: "password", or "social_provider" with "apple_token". Without aliases the lines
 * stored by the last such answer are shown.
 */
class MultipleLinesScreen : LoginScreen() {
    lateinit var multipleLinesLV: ListView
    lateinit var spinner: ProgressBar
    lateinit var submitBtn: MaterialButton
    lateinit var errorTV: TextView

    var password: String? = null
    var socialProvider: String? = null
    var appleToken: String? = null
    /**
     * Left empty when there is neither an extra nor a stored list, which gives an empty list view.
     */
    var lines: Array<NumberAlias> = emptyArray()

    /**
     * Companion values belong to the class rather than to a screen, so they outlive a closed
     * screen; onCreate resets them.
     */
    companion object {
        /** The chosen row, -1 while none is. */
        var selectedPosition = -1
        var selectedUsername: String? = null
    }

    override fun getLayoutView(): View = layoutInflater.inflate(R.layout.multiple_lines_screen, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        multipleLinesLV = findViewById(R.id.multiple_lines_list)
        spinner = findViewById(R.id.multiple_lines_spinner)
        submitBtn = findViewById(R.id.multiple_lines_button)
        errorTV = findViewById(R.id.multiple_lines_error)

        password = intent.getStringExtra("password")
        socialProvider = intent.getStringExtra("social_provider")
        appleToken = intent.getStringExtra("apple_token")
        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val aliases = intent.getStringExtra("number_aliases")
        // apply() writes in the background, but the list below is built from the in-memory string,
        // so it does not wait for that write.
        if (aliases != null) prefs.edit().putString("number_aliases", aliases).apply()
        val json = aliases ?: prefs.getString("number_aliases", null)
        // Gson yields null for blank input, which is why the result falls back to an empty array.
        if (json != null) lines = Gson().fromJson(json, Array<NumberAlias>::class.java) ?: emptyArray()

        // Without this reset, a selection made on an earlier instance would still look chosen
        // before any row is tapped.
        selectedPosition = -1
        selectedUsername = null
        // Example: alias "Work" with number "555" becomes "Work (555)"; a null or empty alias
        // shows just "555".
        val rows = lines.map { if (it.alias.isNullOrEmpty()) it.number else "${it.alias} (${it.number})" }
        multipleLinesLV.choiceMode = ListView.CHOICE_MODE_SINGLE
        multipleLinesLV.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, rows)
        multipleLinesLV.setOnItemClickListener { _, _, position, _ ->
            selectedPosition = position
            // Rows were built in the same order as lines, so position indexes lines directly; the
            // stored username is the number, never the alias.
            selectedUsername = lines[position].number
            errorTV.visibility = View.GONE
        }
        submitBtn.setOnClickListener(ClickDispatcher(12, this))
    }

    /** Logs in with the chosen line; the arguments are those of signInWithPassword. */
    fun login(username: String, password: String, accountInfo: SocialAccountInfo, authType: String, createAccount: Boolean) {
        signInWithPassword(username, password, accountInfo, authType, createAccount)
    }

    fun onLoginStarted() {
        // The button stays disabled until onLoginComplete turns it back on, which blocks a second
        // submit while one is pending.
        submitBtn.isEnabled = false
        errorTV.visibility = View.GONE
    }

    override fun onLoginComplete() {
        // This class hides the spinner here but never shows it.
        spinner.visibility = View.GONE
        submitBtn.isEnabled = true
    }

    fun showSelectLineError() {
        errorTV.visibility = View.VISIBLE
    }
}
