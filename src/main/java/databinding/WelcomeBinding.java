/*
 * Gives typed access to the welcome layout, whose root is a RelativeLayout, unlike the other
 * bindings here. inflate() builds the tree detached, and the constructor finds the two buttons,
 * their containers, the logout image and the spinner once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnerio.R;

/** View binding of layout welcome, in the shape of the generated code. */
public final class WelcomeBinding {
    private final RelativeLayout rootView;
    public final Button welcomeBtn1;
    public final RelativeLayout welcomeBtn1Container;
    public final Button welcomeBtn2;
    public final RelativeLayout welcomeBtn2Container;
    public final ImageView welcomeLogout;
    public final ProgressBar welcomeSpinner;

    /**
     * Each field is looked up once by id; one the layout does not contain stays null.
     */
    private WelcomeBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.welcomeBtn1 = rootView.findViewById(R.id.welcome_btn1);
        this.welcomeBtn1Container = rootView.findViewById(R.id.welcome_btn1_container);
        this.welcomeBtn2 = rootView.findViewById(R.id.welcome_btn2);
        this.welcomeBtn2Container = rootView.findViewById(R.id.welcome_btn2_container);
        this.welcomeLogout = rootView.findViewById(R.id.welcome_logout);
        this.welcomeSpinner = rootView.findViewById(R.id.welcome_spinner);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static WelcomeBinding inflate(LayoutInflater inflater) {
        // The cast to RelativeLayout throws if the layout's root changes type. The tree is not
        // attached, so the caller adds getRoot() to its container.
        View root = inflater.inflate(R.layout.welcome, null, false);
        return new WelcomeBinding((RelativeLayout) root);
    }
}
