/*
 * Inflates the in-app purchase screen and finds its five views once, into public final fields. The
 * private constructor leaves inflate as the only way to get one.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.R;

/** View binding of layout activity_in_app_purchase, in the shape of the generated code. */
public final class ActivityInAppPurchaseBinding {
    private final LinearLayout rootView;
    public final TextView description;
    public final RecyclerView history;
    public final Button iabButton;
    public final Button purchase;
    public final RecyclerView rvIABLIst;

    /**
     * findViewById gives null for an id the layout does not contain, so any of these fields may be
     * null.
     */
    private ActivityInAppPurchaseBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.description = rootView.findViewById(R.id.description);
        this.history = rootView.findViewById(R.id.history);
        this.iabButton = rootView.findViewById(R.id.iab_button);
        this.purchase = rootView.findViewById(R.id.purchase);
        this.rvIABLIst = rootView.findViewById(R.id.rvIABLIst);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityInAppPurchaseBinding inflate(LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are dropped. The cast throws
        // ClassCastException if the layout's root is not a LinearLayout.
        View root = inflater.inflate(R.layout.activity_in_app_purchase, null, false);
        return new ActivityInAppPurchaseBinding((LinearLayout) root);
    }
}
