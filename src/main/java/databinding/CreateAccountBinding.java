/*
 * Holds typed references to the views of the create-account layout. inflate inflates
 * create_account with no parent and hands its root to the private constructor, which finds every
 * view by id. inflate is therefore the only way to get a binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import com.melnerio.R;

/** View binding of layout create_account, in the shape of the generated code. */
public final class CreateAccountBinding {
    /**
     * Private; reachable only through getRoot.
     */
    private final LinearLayout rootView;
    public final MaterialButton caButton;
    /**
     * The six text inputs each come as a TextInputEditText paired with its TextInputLayout:
     * currency code, email, first name, last name, password and referral code.
     */
    public final TextInputEditText caCurrencyCode;
    public final TextInputLayout caCurrencyLayout;
    public final TextInputEditText caEmail;
    public final TextInputLayout caEmailLayout;
    public final TextInputEditText caFirstName;
    public final TextInputLayout caFirstNameLayout;
    public final TextInputEditText caLastName;
    public final TextInputLayout caLastNameLayout;
    public final CheckBox caNewsletter;
    public final TextInputEditText caPassword;
    public final TextInputLayout caPasswordLayout;
    /**
     * A plain TextView, unlike the four MaterialTextView condition labels.
     */
    public final TextView caPasswordStrength;
    public final CheckBox caPrivacy;
    public final TextInputEditText caReferralCode;
    public final TextView caReferralCodeDescription;
    public final TextInputLayout caReferralCodeLayout;
    public final ProgressBar caSpinner;
    /**
     * The four check lines and the four pass-condition labels are listed alphabetically rather
     * than by number, so checkLineFour comes first. The check lines are typed only as View, so a
     * view of any class with these ids binds.
     */
    public final View checkLineFour;
    public final View checkLineOne;
    public final View checkLineThree;
    public final View checkLineTwo;
    public final MaterialTextView passFirstConditionLabel;
    public final MaterialTextView passForthConditionLabel;
    public final MaterialTextView passSecondConditionLabel;
    public final MaterialTextView passThirdConditionLabel;

    /**
     * A view whose class differs from its field's type throws ClassCastException on assignment. A
     * missing id leaves its field null.
     */
    private CreateAccountBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.caButton = rootView.findViewById(R.id.ca_button);
        this.caCurrencyCode = rootView.findViewById(R.id.ca_currency_code);
        this.caCurrencyLayout = rootView.findViewById(R.id.ca_currency_layout);
        this.caEmail = rootView.findViewById(R.id.ca_email);
        this.caEmailLayout = rootView.findViewById(R.id.ca_email_layout);
        this.caFirstName = rootView.findViewById(R.id.ca_first_name);
        this.caFirstNameLayout = rootView.findViewById(R.id.ca_first_name_layout);
        this.caLastName = rootView.findViewById(R.id.ca_last_name);
        this.caLastNameLayout = rootView.findViewById(R.id.ca_last_name_layout);
        this.caNewsletter = rootView.findViewById(R.id.ca_newsletter);
        this.caPassword = rootView.findViewById(R.id.ca_password);
        this.caPasswordLayout = rootView.findViewById(R.id.ca_password_layout);
        this.caPasswordStrength = rootView.findViewById(R.id.ca_password_strength);
        this.caPrivacy = rootView.findViewById(R.id.ca_privacy);
        this.caReferralCode = rootView.findViewById(R.id.ca_referral_code);
        this.caReferralCodeDescription = rootView.findViewById(R.id.ca_referral_code_description);
        this.caReferralCodeLayout = rootView.findViewById(R.id.ca_referral_code_layout);
        this.caSpinner = rootView.findViewById(R.id.ca_spinner);
        this.checkLineFour = rootView.findViewById(R.id.check_line_four);
        this.checkLineOne = rootView.findViewById(R.id.check_line_one);
        this.checkLineThree = rootView.findViewById(R.id.check_line_three);
        this.checkLineTwo = rootView.findViewById(R.id.check_line_two);
        this.passFirstConditionLabel = rootView.findViewById(R.id.pass_first_condition_label);
        this.passForthConditionLabel = rootView.findViewById(R.id.pass_forth_condition_label);
        this.passSecondConditionLabel = rootView.findViewById(R.id.pass_second_condition_label);
        this.passThirdConditionLabel = rootView.findViewById(R.id.pass_third_condition_label);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CreateAccountBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root to be a LinearLayout. With a null parent and
        // attachToRoot false, the root's layout_ attributes are not applied and the view is left
        // unattached.
        View root = inflater.inflate(R.layout.create_account, null, false);
        return new CreateAccountBinding((LinearLayout) root);
    }
}
