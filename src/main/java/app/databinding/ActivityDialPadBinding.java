/*
 * Inflates the dial pad layout and looks up its views once, holding them in public fields so
 * callers reach each view without their own lookups. inflate is the only way in, since the
 * constructor is private. It inflates with no parent and casts the root to LinearLayout, so the
 * layout's root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerio.R;
import com.melnerio.tools.KeyPadDigitView;

/** View binding of layout activity_dial_pad, in the shape of the generated code. */
public final class ActivityDialPadBinding {
    private final LinearLayout rootView;
    public final ImageView call;
    public final RelativeLayout delNum;
    public final TextView dialPadAddToContacts;
    public final TextView dialPadCountryName;
    public final KeyPadDigitView dialPadDigit0;
    public final TextView dialPadLine;
    public final TextView dialPadShowBalance;
    public final EditText dialedNumber;
    public final ImageView sms;
    public final TextView tabTitle;
    public final TextView titleStatus;

    /**
     * Each field is filled by findViewById on the root, and an id absent from the layout leaves
     * its field null rather than failing here.
     */
    private ActivityDialPadBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.call = rootView.findViewById(R.id.call);
        this.delNum = rootView.findViewById(R.id.del_num);
        this.dialPadAddToContacts = rootView.findViewById(R.id.dial_pad_add_to_contacts);
        this.dialPadCountryName = rootView.findViewById(R.id.dial_pad_country_name);
        this.dialPadDigit0 = rootView.findViewById(R.id.dial_pad_digit_0_button);
        this.dialPadLine = rootView.findViewById(R.id.dial_pad_line);
        this.dialPadShowBalance = rootView.findViewById(R.id.dial_pad_show_balance);
        this.dialedNumber = rootView.findViewById(R.id.dialed_number);
        this.sms = rootView.findViewById(R.id.sms);
        this.tabTitle = rootView.findViewById(R.id.tab_title);
        this.titleStatus = rootView.findViewById(R.id.title_status);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDialPadBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout attributes from XML get no layout params until a
        // caller adds the root to a parent.
        View root = inflater.inflate(R.layout.activity_dial_pad, null, false);
        return new ActivityDialPadBinding((LinearLayout) root);
    }
}
