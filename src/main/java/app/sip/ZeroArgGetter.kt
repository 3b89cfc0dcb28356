package app.sip

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

/**
 * action 27 gives the owner's default view-model factory, 28 its ViewModelStore, and any other value
 * its default creation extras.
 */
class ZeroArgGetter(val owner: ComponentActivity, val action: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return when (action) {
            27 -> owner.defaultViewModelProviderFactory
            28 -> owner.viewModelStore
            else -> owner.defaultViewModelCreationExtras
        }
    }
}
