/*
 * Keeps direct references to the views of the offline_calling layout so callers do not look them
 * up again. inflate() builds the tree without a parent, the private constructor finds each child
 * once by id and stores it in a public final field, and getRoot() returns the root for the caller
 * to attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.R;

/** View binding of layout offline_calling, in the shape of the generated code. */
public final class OfflineCallingBinding {
    private final LinearLayout rootView;
    public final TextView ocCountryAn;
    public final TextView ocCountryAnError;
    public final TextView ocCountryAnTitle;
    public final TextView ocCountryDescription;
    public final ImageView ocCountryFlag;
    public final TextView ocCountryName;
    public final RelativeLayout ocCountrySelector;
    public final RelativeLayout ocNumberAddNewContainer;
    public final TextView ocNumberEmptyList;
    public final RecyclerView ocNumbersList;
    public final TextView ocStatusState;
    public final SwitchCompat ocStatusSwitch;

    /**
     * Each lookup searches the whole tree under rootView; an id absent from the layout leaves its
     * field null here, so the failure appears only when a caller uses that field.
     */
    private OfflineCallingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ocCountryAn = rootView.findViewById(R.id.oc_country_an);
        this.ocCountryAnError = rootView.findViewById(R.id.oc_country_an_error);
        this.ocCountryAnTitle = rootView.findViewById(R.id.oc_country_an_title);
        this.ocCountryDescription = rootView.findViewById(R.id.oc_country_description);
        this.ocCountryFlag = rootView.findViewById(R.id.oc_country_flag);
        this.ocCountryName = rootView.findViewById(R.id.oc_country_name);
        this.ocCountrySelector = rootView.findViewById(R.id.oc_country_selector);
        this.ocNumberAddNewContainer = rootView.findViewById(R.id.oc_number_add_new_container);
        this.ocNumberEmptyList = rootView.findViewById(R.id.oc_number_empty_list);
        this.ocNumbersList = rootView.findViewById(R.id.oc_numbers_list);
        this.ocStatusState = rootView.findViewById(R.id.oc_status_state);
        this.ocStatusSwitch = rootView.findViewById(R.id.oc_status_switch);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OfflineCallingBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false the tree comes back detached, so the caller
        // must add getRoot() to a container itself; the cast below throws ClassCastException if
        // the layout's root is not a LinearLayout.
        View root = inflater.inflate(R.layout.offline_calling, null, false);
        return new OfflineCallingBinding((LinearLayout) root);
    }
}
