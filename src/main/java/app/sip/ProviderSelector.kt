package app.sip

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

/**
 * Returns one of three values from the owner, chosen by index.
 */
class ProviderSelector(
    private val owner: ComponentActivity,
    private val index: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        // Index mod 3 picks the factory, the store or the extras; anything outside 0..19 gets the
        // extras.
        return when (index) {
            0, 3, 6, 9, 12, 15, 18 -> owner.defaultViewModelProviderFactory
            1, 4, 7, 10, 13, 16, 19 -> owner.viewModelStore
            else -> owner.defaultViewModelCreationExtras
        }
    }
}
