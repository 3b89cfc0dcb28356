/*
 * Inflates the SMS screen and finds its four views once, into public final fields. inflate is the
 * only entry point because the constructor is private, and getRoot returns the RelativeLayout that
 * was inflated.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.melnerio.R;

/** View binding of layout activity_main_sms, in the shape of the generated code. */
public final class ActivityMainSmsBinding {
    private final RelativeLayout rootView;
    public final FrameLayout emptyMessages;
    public final CardView emptyMessagesCard;
    public final RecyclerView mainSmsList;
    public final FloatingActionButton newSms;

    /**
     * Each lookup yields null when the layout has no view with that id.
     */
    private ActivityMainSmsBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.emptyMessages = rootView.findViewById(R.id.empty_messages);
        this.emptyMessagesCard = rootView.findViewById(R.id.empty_messages_card);
        this.mainSmsList = rootView.findViewById(R.id.main_sms_list);
        this.newSms = rootView.findViewById(R.id.new_sms);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityMainSmsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are ignored. A root that is not a
        // RelativeLayout fails the cast.
        View root = inflater.inflate(R.layout.activity_main_sms, null, false);
        return new ActivityMainSmsBinding((RelativeLayout) root);
    }
}
