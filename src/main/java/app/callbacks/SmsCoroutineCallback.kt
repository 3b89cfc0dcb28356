package app.callbacks

import android.graphics.drawable.Drawable
import coil.target.Target
import com.google.android.material.chip.Chip

/**
 * Image target of a recipient chip (kind 29): the loaded contact photo becomes the chip's icon.
 */
class SmsCoroutineCallback(
    private val kind: Int,
    private val target: Any,
) : Target {

    override fun onSuccess(result: Drawable) {
        val chip = target as Chip
        chip.chipIcon = result
        chip.isChipIconVisible = true
    }
}
