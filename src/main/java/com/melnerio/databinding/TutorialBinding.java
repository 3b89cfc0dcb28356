/*
 * Inflates the tutorial screen and finds its pager, tab row and skip text once, holding them in
 * public final fields. inflate is the only way to build one.
 */
package com.melnerio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnerio.R;

/** View binding of layout tutorial, in the shape of the generated code. */
public final class TutorialBinding {
    private final RelativeLayout rootView;
    public final ViewPager pager;
    public final TextView skipText;
    public final TabLayout tabLayout;

    private TutorialBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.pager = rootView.findViewById(R.id.pager);
        this.skipText = rootView.findViewById(R.id.skip_text);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static TutorialBinding inflate(LayoutInflater inflater) {
        // A null parent drops the root's layout_ attributes, and a root other than a
        // RelativeLayout fails the cast.
        View root = inflater.inflate(R.layout.tutorial, null, false);
        return new TutorialBinding((RelativeLayout) root);
    }
}
