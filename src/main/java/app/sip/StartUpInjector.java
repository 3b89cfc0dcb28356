package app.sip;

import app.billing.ActivityComponent;
import app.billing.ActivityComponentHolder;
import app.login.SocialLoginActivity;
import com.melnerio.retrofit.ApiCallsRef;
import com.melnerio.retrofit.InterfaceAPI;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.StartUp;

public abstract class StartUpInjector extends SocialLoginActivity {
    public boolean injected;

    @Override
    public final void injectMembers() {
        if (!injected) {
            injected = true;
            StartUpEntryPoint entryPoint = (StartUpEntryPoint) e();
            // Assumes this is a StartUp; otherwise the cast throws.
            StartUp up = (StartUp) this;
            ActivityComponent loginActivityComponent = ((ActivityComponentHolder) entryPoint).component;
            up.apiCallsRef = (ApiCallsRef) loginActivityComponent.apiCallsRefProvider.get();
            up.baseClass = new BaseClass();
            up.connectivity = loginActivityComponent.connectivity();
            // These results are discarded; the calls are still made in this order before the
            // fields are filled.
            loginActivityComponent.gtmUtils();
            loginActivityComponent.speedDialManager();
            loginActivityComponent.uiManager();
            up.usefulHelper = loginActivityComponent.useful();
            loginActivityComponent.writeLog();
            up.interfaceAPI = (InterfaceAPI) loginActivityComponent.interfaceApiProvider.get();
            up.gtmUtils = loginActivityComponent.gtmUtils();
            up.uiManager = loginActivityComponent.uiManager();
            up.useful = loginActivityComponent.useful();
            up.writeLog = loginActivityComponent.writeLog();
        }
    }
}
