/*
 * Runs one of two jobs against a MainActivity, with the action integer choosing the job. With
 * action 0 it asks activity.fileStore for a review flow. When that request succeeds, it launches
 * the flow and stores the time in the "ratings" preferences. Any other action shows a long toast
 * and writes a slow-connection note to the activity's log.
 */
package app.sip

import android.content.Context
import android.widget.Toast

import com.google.android.play.core.review.ReviewException
import com.melnerio.R
import com.melnerio.ui.MainActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.HashMap

class ReviewPromptTask(val activity: MainActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val crashReporter: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                val ratings = activity.getSharedPreferences("ratings", Context.MODE_PRIVATE)
                // Ask Play for a ReviewInfo; the review flow itself is started from the listener
                val request = activity.fileStore.requestReviewFlow()
                // This listener runs when the request completes, not when run returns, so the
                // launch, the time stamp and the Crashlytics line all happen later.
                request.addOnCompleteListener { task ->
                    val hashMap = HashMap<String, String>()
                    if (task.isSuccessful) {
                        // We can get the ReviewInfo object
                        activity.fileStore.launchReviewFlow(activity, task.result)
                        // The time is stored in seconds since the epoch, and only on success, so a
                        // failed request keeps any earlier lastReview value.
                        ratings.edit().putLong("lastReview", System.currentTimeMillis() / 1000).apply()
                        hashMap.put("librarySays", "isSuccessful")
                    } else {
                        // There was some problem, log the error code.
                        val reviewErrorCode = (task.exception as? ReviewException)?.errorCode
                        hashMap.put("librarySays", "unSuccessful$reviewErrorCode")
                    }
                    // Both outcomes reach this line, so every completed request leaves one
                    // Crashlytics log entry.
                    crashReporter.log("playCoreReviewFlowStarted $hashMap")
                }
            }
            else -> {
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.timeNoEnough),
                    Toast.LENGTH_LONG
                ).show()
                activity.logWriter.log(activity, MainActivity::class.java, "Internet connection may be slow")
            }
        }
    }
}
