/*
 * Inflates the forgot-password screen and looks up each of its views once. The views are kept in
 * public final fields, so callers read them without further lookups. The constructor is private,
 * so inflate is the only way to build one, and getRoot returns the inflated root.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import com.melnerio.R;
import com.melnerio.tools.CustomTextInputLayout;

/** View binding of layout forgot_password, in the shape of the generated code. */
public final class ForgotPasswordBinding {
    private final LinearLayout rootView;
    public final Button fpButton;
    public final RelativeLayout fpButtonHolder;
    public final TextInputEditText fpEmail;
    public final CustomTextInputLayout fpEmailLayout;
    public final ImageView fpLogo;
    public final ScrollView fpParentScrollView;
    public final ProgressBar fpSpinner;
    public final TextView fpSteps;

    /**
     * findViewById returns null for an id the layout lacks, so a field can hold null even though
     * it is final.
     */
    private ForgotPasswordBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.fpButton = rootView.findViewById(R.id.fp_button);
        this.fpButtonHolder = rootView.findViewById(R.id.fp_button_holder);
        this.fpEmail = rootView.findViewById(R.id.fp_email);
        this.fpEmailLayout = rootView.findViewById(R.id.fp_email_layout);
        this.fpLogo = rootView.findViewById(R.id.fp_logo);
        this.fpParentScrollView = rootView.findViewById(R.id.fp_parent_scroll_view);
        this.fpSpinner = rootView.findViewById(R.id.fp_spinner);
        this.fpSteps = rootView.findViewById(R.id.fp_steps);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ForgotPasswordBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not applied. The cast below throws
        // ClassCastException unless the layout's root is a LinearLayout.
        View root = inflater.inflate(R.layout.forgot_password, null, false);
        return new ForgotPasswordBinding((LinearLayout) root);
    }
}
