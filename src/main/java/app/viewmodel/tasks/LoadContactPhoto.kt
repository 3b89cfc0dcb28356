package app.viewmodel.tasks

import android.content.Context
import android.net.Uri
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadContactPhoto(
    private val viewModel: SmsViewModel,
    private val number: String,
    private val context: Context,
    private val view: x1.b_2,
) {
    /**
     * Does nothing when no contact URI exists for the number.
     */
    suspend fun execute() {
        val uri = withContext(Dispatchers.IO) {
            viewModel.mRepository.getContactUri(context, number)
        }

        uri?.let {
            // "photo" is the contacts provider's path segment for a contact's photo.
            val uriPhoto = Uri.withAppendedPath(it, "photo")
            val loaderBuilder = T5.e_2(context)
            // Keep the default options, only the transition becomes 100 ms
            val defaults = loaderBuilder.s_2 as v1.c_2
            loaderBuilder.s_2 = v1.c_2(
                defaults.a, defaults.b, defaults.c, defaults.d, z1.a_2(100), defaults.f, defaults.g,
                defaults.h, defaults.i, defaults.j, defaults.k, defaults.l, defaults.m, defaults.n, defaults.o
            )
            // A loader is built per call, so the options set above apply only to this load.
            val imgLoader = loaderBuilder.u()

            val request = v1.h_2(context)
            request.c = uriPhoto
            request.n = z1.a_2(100)
            request.d = view
            request.M = null
            request.N = null
            request.O = null
            request.m = L4.l_2.y(arrayOf(y1.a_2()).toList())
            imgLoader.b(request.a())
        }
    }
}
