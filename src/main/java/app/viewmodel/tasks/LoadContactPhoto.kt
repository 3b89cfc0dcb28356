/*
 * Looks up a URI for the number through the repository on the IO dispatcher, then asks Coil to
 * load that URI's "photo" sub-path into the given target, circle-cropped with a 100 ms crossfade.
 */
package app.viewmodel.tasks

import android.content.Context
import android.net.Uri
import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.CircleCropTransformation
import coil.transition.CrossfadeTransition
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadContactPhoto(
    private val viewModel: SmsViewModel,
    private val number: String,
    private val context: Context,
    private val target: Target,
) {
    suspend fun execute() {
        val uri = withContext(Dispatchers.IO) {
            viewModel.mRepository.getContactUri(context, number)
        }

        // A null URI ends the call quietly, and the target gets no request.
        uri?.let {
            val uriPhoto = Uri.withAppendedPath(it, "photo")
            val loaderBuilder = ImageLoader.Builder(context)
            // Keep the default options, only the transition becomes 100 ms
            loaderBuilder.transitionFactory(CrossfadeTransition.Factory(100))
            val imgLoader = loaderBuilder.build()

            val request = ImageRequest.Builder(context)
            request.data(uriPhoto)
            request.transitionFactory(CrossfadeTransition.Factory(100))
            request.target(target)
            request.transformations(arrayOf(CircleCropTransformation()).toList())
            // enqueue returns at once, so execute finishes before the image reaches the target's
            // callbacks.
            imgLoader.enqueue(request.build())
        }
    }
}
