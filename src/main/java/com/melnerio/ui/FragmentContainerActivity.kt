/*
 * Hosts the settings screen: onCreate inflates the container layout, titles the action bar with
 * the settings string and shows its up arrow, which closes the activity.
 */
package com.melnerio.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FragmentContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.title_fragment_settings)
        }
    }

    /**
     * The up arrow finishes the activity, and the call still falls through to the superclass so
     * its default handling runs as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

}
