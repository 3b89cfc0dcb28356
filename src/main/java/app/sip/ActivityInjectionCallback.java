package app.sip;

import app.billing.ActivityComponent;
import app.billing.ActivityComponentHolder;
import app.billing.WelcomeService;
import app.contact.ContactInfoEntryPoint;
import app.contact.ContactsPickerEntryPoint;
import com.melnerio.managers.ManageNumbers;
import com.melnerio.retrofit.ApiCallsRef;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.SpeedDialPicker;
import com.melnerio.ui.SuggestOfflineCalling;
import com.melnerio.ui.Tutorial;
import com.melnerio.ui.WebPageView;
import com.melnerio.ui.Welcome;
import com.melnerio.ui.contact.ContactInfo;
import com.melnerio.ui.contact.ContactsPicker;

/**
 * Injects the members of the target activity once; {@code run} selects which activity type it is.
 */
public final class ActivityInjectionCallback implements e.a_2 {
    /**
     * Target type: 0 SpeedDialPicker, 1 StartUpInjector, 2 SuggestOfflineCalling, 3
     * TutorialComponentActivity, 4 WebPageView, 5 Welcome, 6 ContactInfo, anything else
     * ContactsPicker.
     */
    public final int run;
    public final r0.y_2 target;

    /**
     * target must be an instance of the type run selects, or the cast in a() throws
     * ClassCastException.
     */
    public ActivityInjectionCallback(r0.y_2 target, int run) {
        this.run = run;
        this.target = target;
    }

    @Override
    public final void a() {
        // Each branch sets injected before assigning any field, so later calls return at once,
        // even after one that threw partway.
        switch (run) {
            case 0:
                {
                    SpeedDialPicker picker = (SpeedDialPicker) target;
                    if (!picker.injected) {
                        picker.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (ComponentMarkerD) picker.e()).component;
                        picker.gtmUtils = component.gtmUtils();
                        // Called for its effect only; the result is not stored on the picker.
                        component.speedDialManager();
                        picker.uiManager = component.uiManager();
                    }
                    return;
                }
            case 1:
                ((StartUpInjector) target).injectMembers();
                return;
            case 2:
                {
                    SuggestOfflineCalling suggest = (SuggestOfflineCalling) target;
                    if (!suggest.injected) {
                        suggest.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (SuggestOfflineCallingEntryPoint) suggest.e()).component;
                        suggest.gtmUtils = component.gtmUtils();
                        suggest.contactsManager = component.contactsManager();
                        // Built directly rather than taken from the component, so each injection
                        // gets a new ManageNumbers.
                        suggest.manageNumbers = new ManageNumbers();
                        suggest.callManager = component.callManager();
                        suggest.writeLog = component.writeLog();
                    }
                    return;
                }
            case 3:
                {
                    TutorialComponentActivity activity = (TutorialComponentActivity) target;
                    if (!activity.injected) {
                        activity.injected = true;
                        TutorialEntryPoint entryPoint = (TutorialEntryPoint) activity.e();
                        // Assumes the activity is also a Tutorial; TutorialComponentActivity
                        // passes itself cast that way.
                        Tutorial tutorial = (Tutorial) activity;
                        ActivityComponent component = ((ActivityComponentHolder) entryPoint).component;
                        tutorial.gtmUtils = component.gtmUtils();
                        component.useful();
                    }
                    return ;
                }
            case 4:
                {
                    WebPageView page = (WebPageView) target;
                    if (!page.injected) {
                        page.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (WebPageViewEntryPoint) page.e()).component;
                        // The provider result is cast, so it must be an ApiCallsRef or this
                        // throws.
                        page.apiCallsRef = (ApiCallsRef) component.apiCallsRefProvider.get();
                        // Built directly rather than from the component, so each page gets its own
                        // BaseClass.
                        page.baseClass = new BaseClass();
                        page.connectivity = component.connectivity();
                        page.gtmUtils = component.gtmUtils();
                        component.useful();
                        page.uiManager = component.uiManager();
                        page.writeLog = component.writeLog();
                    }
                    return;
                }
            case 5:
                {
                    Welcome welcome = (Welcome) target;
                    if (!welcome.injected) {
                        welcome.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (WelcomeEntryPoint) welcome.e()).component;
                        welcome.gtmUtils = component.gtmUtils();
                        welcome.uiManager = component.uiManager();
                        welcome.useful = component.useful();
                        welcome.writeLog = component.writeLog();
                        welcome.welcomeService = (WelcomeService) component.welcomeServiceProvider.get();
                    }
                    return ;
                }
            case 6:
                {
                    ContactInfo info = (ContactInfo) target;
                    if (!info.injected) {
                        info.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (ContactInfoEntryPoint) info.e()).component;
                        info.gtmUtils = component.gtmUtils();
                        info.contactsManager = component.contactsManager();
                        info.callManager = component.callManager();
                        info.speedDialManager = component.speedDialManager();
                        info.writeLog = component.writeLog();
                    }
                    return;
                }
            // Any run outside 0 to 6 lands here, so a wrong index fails as a ClassCastException
            // against ContactsPicker.
            default:
                {
                    ContactsPicker picker = (ContactsPicker) target;
                    if (!picker.injected) {
                        picker.injected = true;
                        ActivityComponent component =
                                ((ActivityComponentHolder) (ContactsPickerEntryPoint) picker.e()).component;
                        picker.gtmUtils = component.gtmUtils();
                        component.contactsManager();
                    }
                    return;
                }
        }
    }
}
