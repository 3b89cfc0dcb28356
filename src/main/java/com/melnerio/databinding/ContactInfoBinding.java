/*
 * Inflates the contact-info screen and finds its list, link text and explanation block once. The
 * private constructor leaves inflate as the only way to build one.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerio.R;

/** View binding of layout contact_info, in the shape of the generated code. */
public final class ContactInfoBinding {
    private final RelativeLayout rootView;
    public final ListView contactLv;
    public final TextView dcLink;
    public final RelativeLayout defaultCountryExplanation;

    private ContactInfoBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.contactLv = rootView.findViewById(R.id.contact_lv);
        this.dcLink = rootView.findViewById(R.id.dc_link);
        this.defaultCountryExplanation = rootView.findViewById(R.id.default_country_explanation);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ContactInfoBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are ignored. A root other
        // than a RelativeLayout fails the cast below.
        View root = inflater.inflate(R.layout.contact_info, null, false);
        return new ContactInfoBinding((RelativeLayout) root);
    }
}
