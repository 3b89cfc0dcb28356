/*
 * Inflates the layout and looks up its six views once, into public final fields: an icon, a name
 * and a number text, yes and no buttons, and a do-not-ask text. Only inflate creates an instance,
 * since the constructor is private.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerio.R;

/** View binding of layout suggest_offline_calling, in the shape of the generated code. */
public final class SuggestOfflineCallingBinding {
    private final LinearLayout rootView;
    public final TextView suggestOcDoNotAsk;
    public final ImageView suggestOcIcon;
    public final TextView suggestOcName;
    public final Button suggestOcNo;
    public final TextView suggestOcNumber;
    public final Button suggestOcYes;

    /**
     * findViewById returns null for any id missing from the layout, so these final fields are not
     * guaranteed to be non-null.
     */
    private SuggestOfflineCallingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.suggestOcDoNotAsk = rootView.findViewById(R.id.suggest_oc_do_not_ask);
        this.suggestOcIcon = rootView.findViewById(R.id.suggest_oc_icon);
        this.suggestOcName = rootView.findViewById(R.id.suggest_oc_name);
        this.suggestOcNo = rootView.findViewById(R.id.suggest_oc_no);
        this.suggestOcNumber = rootView.findViewById(R.id.suggest_oc_number);
        this.suggestOcYes = rootView.findViewById(R.id.suggest_oc_yes);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SuggestOfflineCallingBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied. The cast throws
        // ClassCastException if the root is not a LinearLayout.
        View root = inflater.inflate(R.layout.suggest_offline_calling, null, false);
        return new SuggestOfflineCallingBinding((LinearLayout) root);
    }
}
