/*
 * Wraps the offline_calling_countries layout and exposes its one RecyclerView, found once right
 * after a detached inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.R;

/** View binding of layout offline_calling_countries, in the shape of the generated code. */
public final class OfflineCallingCountriesBinding {
    private final LinearLayout rootView;
    public final RecyclerView ocCountrySelectorList;

    private OfflineCallingCountriesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ocCountrySelectorList = rootView.findViewById(R.id.oc_country_selector_list);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OfflineCallingCountriesBinding inflate(LayoutInflater inflater) {
        // The root is inflated without a parent and cast to LinearLayout; any other root type
        // throws ClassCastException.
        View root = inflater.inflate(R.layout.offline_calling_countries, null, false);
        return new OfflineCallingCountriesBinding((LinearLayout) root);
    }
}
