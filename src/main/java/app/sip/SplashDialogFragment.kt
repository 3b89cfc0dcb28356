/*
 * Shows a splash dialog whose logo spins with a rotation animation next to a please-wait text.
 * onCreateView checks that both views exist before binding, and onStart sizes the window to a
 * fraction of the screen.
 */
package app.sip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.SplashBinding
import com.melnerio.R

class SplashDialogFragment : androidx.fragment.app.DialogFragment() {
    @JvmField
    var _binding: SplashBinding? = null

    /**
     * Non-null access to _binding, valid only after onCreateView has set it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.splash_dialog, container, false)

        // Moves forward as each lookup succeeds, so the exception names the first view that is
        // missing.
        var missingId = R.id.logo
        val logo = rootView.findViewById<View>(R.id.logo) as ImageView?
        if (logo != null) {
            missingId = R.id.please_wait_text
            if (rootView.findViewById<View>(R.id.please_wait_text) as TextView? != null) {
                _binding = SplashBinding(25, rootView as ConstraintLayout, logo, false)

                // Load the rotation animation
                val animation: Animation =
                    AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_animation)
                val imageView: ImageView = binding.logo as ImageView
                imageView.startAnimation(animation)
                return binding.root as ConstraintLayout
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onStart() {
        super.onStart()
        // Width 85% and height 50% of the screen, truncated by toInt(); a 1080×2400 display gives
        // a 918×1200 window.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.5).toInt()
        // The dialog exists by onStart, and setLayout is skipped when it has no window.
        val window = dialog!!.window
        window?.setLayout(width, height)
    }

}
