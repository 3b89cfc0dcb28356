/*
 * Inflates the greeting page against a parent the caller gives and keeps its one message text.
 * Whether the page is added to that parent is the caller's choice.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerio.R;

/** View binding of layout tutorial_welcome_page (the tutorial's greeting page), in the shape of the generated code. */
public final class WelcomeBinding {
    private final LinearLayout rootView;
    public final TextView messageText;

    private WelcomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.messageText = rootView.findViewById(R.id.message_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout params. With attachToParent true it must be non-null,
        // as addView is called on it.
        View root = inflater.inflate(R.layout.tutorial_welcome_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new WelcomeBinding((LinearLayout) root);
    }
}
