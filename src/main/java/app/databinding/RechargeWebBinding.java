/*
 * Inflates the recharge web layout and holds its message text, toolbar and web view for callers.
 * The private constructor makes inflate the only entry.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnerio.R;

/** View binding of layout recharge_web, in the shape of the generated code. */
public final class RechargeWebBinding {
    private final LinearLayout rootView;
    public final TextView messageView;
    public final Toolbar toolbarRechargeWebview;
    public final WebView webView;

    private RechargeWebBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.messageView = rootView.findViewById(R.id.message_view);
        this.toolbarRechargeWebview = rootView.findViewById(R.id.toolbar_recharge_webview);
        this.webView = rootView.findViewById(R.id.web_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RechargeWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take the parent's layout
        // params, and attaching, if asked, is done separately below.
        View root = inflater.inflate(R.layout.recharge_web, parent, false);
        if (attachToParent) {
            // A null parent throws NullPointerException here when attachToParent is true.
            parent.addView(root);
        }
        return new RechargeWebBinding((LinearLayout) root);
    }
}
