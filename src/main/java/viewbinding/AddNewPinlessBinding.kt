package viewbinding

import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.tools.CustomTextInputLayout

/** The add-number screen's view binding (layout activity_add_new_pinless). */
class AddNewPinlessBinding(
    val root: ConstraintLayout,
    val addPinlessButton: MaterialButton,
    val logoImage: ImageView,
    val addPinlessNumber: TextInputEditText,
    val addPinlessNumberLayout: CustomTextInputLayout,
    val addPinlessSpinner: ProgressBar
)
