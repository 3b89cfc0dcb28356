/*
 * Gives typed access to the views of offline_calling_confirmation. inflate() builds the detached
 * view tree, and the private constructor looks up each button, text, image and spinner once and
 * keeps it for the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.melnerio.R;

/** View binding of layout offline_calling_confirmation, in the shape of the generated code. */
public final class OfflineCallingConfirmationBinding {
    private final LinearLayout rootView;
    public final TextView ocConfirmAccessNumber;
    public final ImageView ocConfirmAvatar;
    public final MaterialButton ocConfirmCall;
    public final MaterialButton ocConfirmCancel;
    public final TextView ocConfirmError;
    public final TextView ocConfirmName;
    public final TextView ocConfirmNumber;
    public final TextView ocConfirmPermission;
    public final MaterialButton ocConfirmSettings;
    public final ProgressBar ocConfirmSpinner;

    /**
     * All lookups happen here, right after inflation. Any id that the layout lacks leaves a null
     * field rather than throwing.
     */
    private OfflineCallingConfirmationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ocConfirmAccessNumber = rootView.findViewById(R.id.oc_confirm_access_number);
        this.ocConfirmAvatar = rootView.findViewById(R.id.oc_confirm_avatar);
        this.ocConfirmCall = rootView.findViewById(R.id.oc_confirm_call);
        this.ocConfirmCancel = rootView.findViewById(R.id.oc_confirm_cancel);
        this.ocConfirmError = rootView.findViewById(R.id.oc_confirm_error);
        this.ocConfirmName = rootView.findViewById(R.id.oc_confirm_name);
        this.ocConfirmNumber = rootView.findViewById(R.id.oc_confirm_number);
        this.ocConfirmPermission = rootView.findViewById(R.id.oc_confirm_permission);
        this.ocConfirmSettings = rootView.findViewById(R.id.oc_confirm_settings);
        this.ocConfirmSpinner = rootView.findViewById(R.id.oc_confirm_spinner);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OfflineCallingConfirmationBinding inflate(LayoutInflater inflater) {
        // The layout's root must be a LinearLayout or the cast throws. Because no parent is given,
        // the returned tree is not attached anywhere until the caller adds it.
        View root = inflater.inflate(R.layout.offline_calling_confirmation, null, false);
        return new OfflineCallingConfirmationBinding((LinearLayout) root);
    }
}
