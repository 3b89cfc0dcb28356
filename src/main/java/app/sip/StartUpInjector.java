/*
 * Abstract base for the StartUp activity that copies services from the AppComponent into its
 * fields. injectMembers runs the copy once, guarded by injected, and is called from
 * ActivityInjectionCallback with kind 1.
 */
package app.sip;

import app.billing.ActivityComponentHolder;
import app.login.SocialLoginActivity;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.StartUp;

import di.AppComponent;

public abstract class StartUpInjector extends SocialLoginActivity {
    public boolean injected;

    @Override
    public final void injectMembers() {
        if (!injected) {
            // The flag is set before the fields are filled, so a component call that throws leaves
            // the activity marked and later calls skip injection.
            injected = true;
            // generatedComponent's result must implement StartUpEntryPoint and
            // ActivityComponentHolder, and this must be a StartUp, or the casts throw
            // ClassCastException.
            StartUpEntryPoint entryPoint = (StartUpEntryPoint) generatedComponent();
            StartUp startUp = (StartUp) this;
            AppComponent component = ((ActivityComponentHolder) entryPoint).component;
            startUp.apiCalls = component.apiCallsRefProvider.get();
            startUp.baseClass = new BaseClass();
            startUp.connectivity = component.connectivity();
            component.gtmUtils();
            component.speedDialsManager();
            component.manageUI();
            startUp.useful = component.useful();
            component.writeLog();
            startUp.api = component.interfaceApiProvider.get();
            startUp.gtmUtils = component.gtmUtils();
            startUp.uiManager = component.manageUI();
            startUp.useful = component.useful();
            startUp.writeLog = component.writeLog();
        }
    }
}
