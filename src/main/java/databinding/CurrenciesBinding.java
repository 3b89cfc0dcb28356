/*
 * Holds typed references to the four views of the currencies layout. inflate inflates the layout
 * with no parent, and the private constructor looks up each view by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.R;

/** View binding of layout currencies, in the shape of the generated code. */
public final class CurrenciesBinding {
    private final LinearLayout rootView;
    public final TextView currenciesEmptyList;
    /**
     * No adapter or layout manager is set on this list here.
     */
    public final RecyclerView currenciesList;
    public final TextView currencyInfo;
    public final Button currencySaveButton;

    private CurrenciesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.currenciesEmptyList = rootView.findViewById(R.id.currencies_empty_list);
        this.currenciesList = rootView.findViewById(R.id.currencies_list);
        this.currencyInfo = rootView.findViewById(R.id.currency_info);
        this.currencySaveButton = rootView.findViewById(R.id.currency_save_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The cast requires a LinearLayout root. A missing id leaves its field null.
     */
    public static CurrenciesBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.currencies, null, false);
        return new CurrenciesBinding((LinearLayout) root);
    }
}
