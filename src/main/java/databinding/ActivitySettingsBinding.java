/*
 * Holds typed references to the views of the settings layout. inflate inflates activity_settings
 * with no parent and passes its root to the private constructor, which looks up each view by id.
 * Because the constructor is private, inflate is the only way to get a binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melnerio.R;

/** View binding of layout activity_settings, in the shape of the generated code. */
public final class ActivitySettingsBinding {
    /**
     * Private; exposed only through getRoot.
     */
    private final LinearLayout rootView;
    public final TextView appVersion;
    public final ImageView countryFlag;
    public final TextView defaultCountryCode;
    public final RelativeLayout defaultCountryContainer;
    public final TextView defaultCountryName;
    public final TextView dialPadSoundStatus;
    public final SwitchCompat dialPadSoundSwitch;
    public final RelativeLayout notificationSection;
    public final ProgressBar notificationSpinner;
    public final TextView notificationStatus;
    public final SwitchCompat notificationSwitch;
    public final RelativeLayout offlineCallingContainer;
    public final TextView offlineCallingExample;
    public final RelativeLayout offlineCallingSection;
    public final TextView offlineCallingStatusState;

    /**
     * Each lookup is cast to its field's type, so an id whose view is of another class throws
     * ClassCastException here. An id missing from the layout leaves its field null.
     */
    private ActivitySettingsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.appVersion = rootView.findViewById(R.id.app_version);
        this.countryFlag = rootView.findViewById(R.id.country_flag);
        this.defaultCountryCode = rootView.findViewById(R.id.default_country_code);
        this.defaultCountryContainer = rootView.findViewById(R.id.default_country_container);
        this.defaultCountryName = rootView.findViewById(R.id.default_country_name);
        this.dialPadSoundStatus = rootView.findViewById(R.id.dial_pad_sound_status);
        this.dialPadSoundSwitch = rootView.findViewById(R.id.dial_pad_sound_switch);
        this.notificationSection = rootView.findViewById(R.id.notification_section);
        this.notificationSpinner = rootView.findViewById(R.id.notification_spinner);
        this.notificationStatus = rootView.findViewById(R.id.notification_status);
        this.notificationSwitch = rootView.findViewById(R.id.notification_switch);
        this.offlineCallingContainer = rootView.findViewById(R.id.offline_calling_container);
        this.offlineCallingExample = rootView.findViewById(R.id.offline_calling_example);
        this.offlineCallingSection = rootView.findViewById(R.id.offline_calling_section);
        this.offlineCallingStatusState = rootView.findViewById(R.id.offline_calling_status_state);
    }

    /**
     * Returns the inflated root, which inflate leaves attached to no parent.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        // The cast assumes the layout's root is a LinearLayout and throws ClassCastException
        // otherwise. With a null parent, the root's layout_ attributes are not applied.
        View root = inflater.inflate(R.layout.activity_settings, null, false);
        return new ActivitySettingsBinding((LinearLayout) root);
    }
}
