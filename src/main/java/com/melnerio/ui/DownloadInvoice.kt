package com.melnerio.ui

import android.app.DownloadManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.R
import logging.AppLogger

/**
 * Downloads the invoice of the last order (extra "url") to the Downloads folder through the
 * system download manager, then closes. Without an address it only says that no invoice is
 * available.
 */
class DownloadInvoice : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, R.string.invoice_unavailable, Toast.LENGTH_LONG).show()
        } else {
            val orderId = getSharedPreferences("settings", MODE_PRIVATE).getString("pending_order", "")
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(getString(R.string.invoice))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "invoice_$orderId.pdf")
            getSystemService(DownloadManager::class.java).enqueue(request)
            AppLogger.log(this, DownloadInvoice::class.java, "Invoice download started: $url")
            Toast.makeText(this, R.string.invoice_downloading, Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
