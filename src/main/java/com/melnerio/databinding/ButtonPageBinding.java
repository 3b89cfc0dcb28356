/*
 * Inflates the tutorial's button page against a given parent and keeps its single button. The
 * caller chooses whether the page is added to that parent.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melnerio.R;

/** View binding of layout tutorial_button_page, in the shape of the generated code. */
public final class ButtonPageBinding {
    private final LinearLayout rootView;
    public final Button button;

    private ButtonPageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.button = rootView.findViewById(R.id.button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ButtonPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding afterwards lets parent supply the layout params
        // either way. parent must be non-null when attachToParent is true, since addView is called
        // on it.
        View root = inflater.inflate(R.layout.tutorial_button_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ButtonPageBinding((LinearLayout) root);
    }
}
