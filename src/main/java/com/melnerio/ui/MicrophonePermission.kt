/*
 * Shows a permission screen whose two buttons go to MicrophonePermissionClickListener with modes 0
 * and 1. In onCreate it registers a multiple-permission request whose result goes to
 * CallbackRouter 5, and requestPermissions launches that request. The callback receives a map from
 * each requested permission to whether it was granted. The extras read in onCreate are held in
 * public fields that code outside the class can read.
 */
package com.melnerio.ui

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.listeners.CallbackRouter
import app.sip.MicrophonePermissionClickListener
import com.melnerio.R
import di.AppComponent
import di.AppInjector
import logging.AppLogger

/**
 * Asks for the microphone before a call. Once RECORD_AUDIO is granted, CallbackRouter opens
 * InCallScreen with the `buddyUri` and `source` extras this screen was started with.
 */
class MicrophonePermission : AppCompatActivity() {

    lateinit var writeLog: AppLogger

    /**
     * Null when the starting intent lacks the extra; nothing in this class checks for that.
     */
    var buddyUri: String? = null
    var source: String? = null

    /**
     * This class only looks up these two layouts; it never changes their visibility.
     */
    lateinit var rationalRL: RelativeLayout
    lateinit var settingsRL: RelativeLayout
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.microphone_permission)
        // The injector's result is cast to AppComponent, so a different type would throw
        // ClassCastException here.
        writeLog = (AppInjector.get(this) as AppComponent).writeLog()

        buddyUri = intent.getStringExtra("buddyUri")
        source = intent.getStringExtra("source")

        rationalRL = findViewById(R.id.mp_rational)
        settingsRL = findViewById(R.id.mp_settings)
        findViewById<View>(R.id.mp_allow_btn).setOnClickListener(MicrophonePermissionClickListener(this, 0))
        findViewById<View>(R.id.mp_settings_btn).setOnClickListener(MicrophonePermissionClickListener(this, 1))

        // The launcher has to be registered before the activity reaches STARTED, or AndroidX
        // throws IllegalStateException, so registration happens here and not in
        // requestPermissions; the cast is unchecked because CallbackRouter is generic.
        @Suppress("UNCHECKED_CAST")
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            CallbackRouter<Map<String, Boolean>>(5, this) as ActivityResultCallback<Map<String, Boolean>>
        )
    }

    /** Asks for the microphone, and for the phone state that the result handler also reads. */
    fun requestPermissions() {
        // Calling this before onCreate has run would touch the uninitialized lateinit
        // permissionLauncher and throw.
        permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE))
    }
}
