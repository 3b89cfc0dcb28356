/*
 * Wraps the old_welcome layout and keeps its email text and the layout around it. Both are found
 * once, right after the layout is inflated without a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerio.R;

/** View binding of layout old_welcome, in the shape of the generated code. */
public final class OldWelcomeBinding {
    private final LinearLayout rootView;
    public final TextView cacEmail;
    public final RelativeLayout cacEmailHolder;

    private OldWelcomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.cacEmail = rootView.findViewById(R.id.cac_email);
        this.cacEmailHolder = rootView.findViewById(R.id.cac_email_holder);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OldWelcomeBinding inflate(LayoutInflater inflater) {
        // Casting the root to LinearLayout fails if the layout's root is of another type; the
        // caller attaches getRoot() itself.
        View root = inflater.inflate(R.layout.old_welcome, null, false);
        return new OldWelcomeBinding((LinearLayout) root);
    }
}
