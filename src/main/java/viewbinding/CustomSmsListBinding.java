/*
 * Inflates the custom_sms_list layout without a parent and keeps two things: its root
 * RelativeLayout and the RecyclerView found in it by id. The binding can only be made through
 * inflate.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.R;

/** View binding of layout custom_sms_list, in the shape of the generated code. */
public final class CustomSmsListBinding {
    private final RelativeLayout rootView;
    public final RecyclerView customSmsList;

    private CustomSmsListBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.customSmsList = rootView.findViewById(R.id.custom_sms_list);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CustomSmsListBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.custom_sms_list, null, false);
        // The cast requires the layout's root to be a RelativeLayout; any other root throws
        // ClassCastException here.
        return new CustomSmsListBinding((RelativeLayout) root);
    }
}
