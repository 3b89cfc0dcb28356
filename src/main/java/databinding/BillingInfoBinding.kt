package databinding

import android.widget.AutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.tools.CustomTextInputLayout

/** The billing-information screen's view binding (layout activity_billing_info). */
class BillingInfoBinding(
    val root: ConstraintLayout,
    val submitButton: MaterialButton,
    val countryInput: AutoCompleteTextView,
    val addressEdit: TextInputEditText,
    val cityEdit: TextInputEditText,
    val emailEdit: TextInputEditText,
    val firstNameEdit: TextInputEditText,
    val lastNameEdit: TextInputEditText,
    val stateInput: TextInputEditText,
    val zipCodeEdit: TextInputEditText,
    val dropdownInput: AutoCompleteTextView,
    val tiEditAddress: CustomTextInputLayout,
    val tiEditCity: CustomTextInputLayout,
    val tiEditCountry: CustomTextInputLayout,
    val tiEditEmail: CustomTextInputLayout,
    val tiEditFirstName: CustomTextInputLayout,
    val tiEditLastName: CustomTextInputLayout,
    val tiEditPhone: CustomTextInputLayout,
    val tiEditState: CustomTextInputLayout,
    val tiEditZipCode: CustomTextInputLayout
)
