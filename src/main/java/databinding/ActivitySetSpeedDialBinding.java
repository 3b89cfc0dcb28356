/*
 * Holds typed references to the views of the set-speed-dial layout. inflate inflates
 * activity_set_speed_dial with no parent, finds each view by its id and passes them all to the
 * constructor, which only stores them. getRoot gives the inflated CoordinatorLayout, which is not
 * attached to anything yet.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melnerio.R;
import com.melnerio.tools.CustomTextInputLayout;

/** View binding of layout activity_set_speed_dial, in the shape of the generated code. */
public final class ActivitySetSpeedDialBinding {
    /**
     * Private; handed out only through getRoot.
     */
    private final CoordinatorLayout rootView;
    public final NestedScrollView parentScrollView;
    public final TextView setSdAddFromContacts;
    public final AutoCompleteTextView setSdAutocompleteName;
    public final AutoCompleteTextView setSdAutocompleteNumber;
    public final Button setSdBtnDelete;
    public final RelativeLayout setSdBtnDeleteContainer;
    public final ProgressBar setSdBtnRemoveSpinner;
    public final Button setSdBtnSave;
    public final ProgressBar setSdBtnSaveSpinner;
    public final TextView setSdDigit;
    public final ImageView setSdFlag;
    public final RelativeLayout setSdHeader;
    public final CustomTextInputLayout setSdNameContainer;
    public final CustomTextInputLayout setSdNumberContainer;
    public final RelativeLayout setSdSaveBtnContainer;

    /** SetSpeedDial checks every view itself and hands them over here. */
    public ActivitySetSpeedDialBinding(CoordinatorLayout rootView, NestedScrollView parentScrollView,
            TextView setSdAddFromContacts, AutoCompleteTextView setSdAutocompleteName,
            AutoCompleteTextView setSdAutocompleteNumber, Button setSdBtnDelete,
            RelativeLayout setSdBtnDeleteContainer, ProgressBar setSdBtnRemoveSpinner, Button setSdBtnSave,
            ProgressBar setSdBtnSaveSpinner, TextView setSdDigit, ImageView setSdFlag, RelativeLayout setSdHeader,
            CustomTextInputLayout setSdNameContainer, CustomTextInputLayout setSdNumberContainer,
            RelativeLayout setSdSaveBtnContainer) {
        // Each field is final and assigned once here, so the binding keeps pointing at these same
        // view objects.
        this.rootView = rootView;
        this.parentScrollView = parentScrollView;
        this.setSdAddFromContacts = setSdAddFromContacts;
        this.setSdAutocompleteName = setSdAutocompleteName;
        this.setSdAutocompleteNumber = setSdAutocompleteNumber;
        this.setSdBtnDelete = setSdBtnDelete;
        this.setSdBtnDeleteContainer = setSdBtnDeleteContainer;
        this.setSdBtnRemoveSpinner = setSdBtnRemoveSpinner;
        this.setSdBtnSave = setSdBtnSave;
        this.setSdBtnSaveSpinner = setSdBtnSaveSpinner;
        this.setSdDigit = setSdDigit;
        this.setSdFlag = setSdFlag;
        this.setSdHeader = setSdHeader;
        this.setSdNameContainer = setSdNameContainer;
        this.setSdNumberContainer = setSdNumberContainer;
        this.setSdSaveBtnContainer = setSdSaveBtnContainer;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent and attachToRoot false, the root's layout_ attributes from the XML are
     * not turned into layout parameters.
     */
    public static ActivitySetSpeedDialBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_set_speed_dial, null, false);
        // The arguments must follow the constructor's parameter order. Many of them share a type
        // (two AutoCompleteTextViews, three RelativeLayouts, two ProgressBars, two Buttons, two
        // TextViews, two CustomTextInputLayouts), so a swap still compiles but binds the wrong
        // view. Each lookup is cast to its parameter's type, so an id whose view has another class
        // throws ClassCastException. An id the layout lacks gives null, and that null is stored as
        // it is.
        return new ActivitySetSpeedDialBinding((CoordinatorLayout) root,
                root.findViewById(R.id.parent_scroll_view), root.findViewById(R.id.set_sd_add_from_contacts),
                root.findViewById(R.id.set_sd_autocomplete_name), root.findViewById(R.id.set_sd_autocomplete_number),
                root.findViewById(R.id.set_sd_btn_delete), root.findViewById(R.id.set_sd_btn_delete_container),
                root.findViewById(R.id.set_sd_btn_remove_spinner), root.findViewById(R.id.set_sd_btn_save),
                root.findViewById(R.id.set_sd_btn_save_spinner), root.findViewById(R.id.set_sd_digit),
                root.findViewById(R.id.set_sd_flag), root.findViewById(R.id.set_sd_header),
                root.findViewById(R.id.set_sd_name_container), root.findViewById(R.id.set_sd_number_container),
                root.findViewById(R.id.set_sd_save_btn_container));
    }
}
