package app.sip;

import app.billing.ActivityComponentHolder;
import app.login.SocialLoginActivity;
import com.melnerio.retrofit.ApiCallsRef;
import com.melnerio.retrofit.InterfaceAPI;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.StartUp;

import di.AppComponent;

public abstract class StartUpInjector extends SocialLoginActivity {
    public boolean injected;

    @Override
    public final void injectMembers() {
        if (!injected) {
            injected = true;
            StartUpEntryPoint entryPoint = (StartUpEntryPoint) generatedComponent();
            // Assumes this is a StartUp; otherwise the cast throws.
            StartUp up = (StartUp) this;
            AppComponent loginActivityComponent = ((ActivityComponentHolder) entryPoint).component;
            up.apiCalls = (ApiCallsRef) loginActivityComponent.apiCallsRefProvider.get();
            up.baseClass = new BaseClass();
            up.connectivity = loginActivityComponent.connectivity();
            // These results are discarded; the calls are still made in this order before the
            // fields are filled.
            loginActivityComponent.gtmUtils();
            loginActivityComponent.speedDialsManager();
            loginActivityComponent.manageUI();
            up.useful = loginActivityComponent.useful();
            loginActivityComponent.writeLog();
            up.api = (InterfaceAPI) loginActivityComponent.interfaceApiProvider.get();
            up.gtmUtils = loginActivityComponent.gtmUtils();
            up.uiManager = loginActivityComponent.manageUI();
            up.useful = loginActivityComponent.useful();
            up.writeLog = loginActivityComponent.writeLog();
        }
    }
}
