/*
 * Holds typed references to the views of the order_status layout, each looked up once when the
 * binding is built. inflate creates the layout and wraps its root, and callers then read the
 * public fields and place getRoot in their own hierarchy.
 */
package app.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerio.R;

/** View binding of layout order_status, in the shape of the generated code. */
public final class OrderStatusViews {
    private final LinearLayout rootView;
    public final ImageView osIcon;
    public final TextView osErrorMessage;
    public final TextView osInvoice;
    public final ImageView osLogout;
    public final TextView osProductName;
    public final TextView osStatus;
    public final RelativeLayout osTotalContainer;
    public final TextView voiceOrderValue;
    public final Button welcomeBtn1Text;

    /**
     * Each lookup searches the root's subtree, and findViewById returns null for an id the layout
     * lacks, which would leave that field null.
     */
    private OrderStatusViews(LinearLayout rootView) {
        this.rootView = rootView;
        this.osIcon = rootView.findViewById(R.id.os_icon);
        this.osErrorMessage = rootView.findViewById(R.id.os_error_message);
        this.osInvoice = rootView.findViewById(R.id.os_invoice);
        this.osLogout = rootView.findViewById(R.id.os_logout);
        this.osProductName = rootView.findViewById(R.id.os_product_name);
        this.osStatus = rootView.findViewById(R.id.os_status);
        this.osTotalContainer = rootView.findViewById(R.id.os_total_container);
        this.voiceOrderValue = rootView.findViewById(R.id.voice_order_value);
        this.welcomeBtn1Text = rootView.findViewById(R.id.welcome_btn1_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OrderStatusViews inflate(LayoutInflater inflater) {
        // No parent is passed and nothing is attached, so the view comes back detached and the
        // caller must add it to a parent itself.
        View root = inflater.inflate(R.layout.order_status, null, false);
        // The cast throws ClassCastException when the layout's root view is not a LinearLayout.
        return new OrderStatusViews((LinearLayout) root);
    }
}
