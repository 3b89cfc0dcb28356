/*
 * Fills the dependency fields of one of several activity types when that activity's context
 * becomes available. The constructor stores the activity and an integer kind. onContextAvailable
 * switches on kind, casts the activity to the matching type and checks a per-activity flag, so the
 * work runs at most once. It then reads the AppComponent held by the activity's generated
 * component and copies its services into the activity's fields. Kind 1 is handed to
 * StartUpInjector.injectMembers, and TutorialComponentActivity registers itself with kind 3 from
 * its constructor.
 */
package app.sip;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

import app.billing.ActivityComponentHolder;
import app.contact.ContactInfoEntryPoint;
import app.contact.ContactsPickerEntryPoint;
import com.melnerio.managers.ManageNumbers;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.SpeedDialPicker;
import com.melnerio.ui.SuggestOfflineCalling;
import com.melnerio.ui.Tutorial;
import com.melnerio.ui.WebPageView;
import com.melnerio.ui.Welcome;
import com.melnerio.ui.contact.ContactInfo;
import com.melnerio.ui.contact.ContactsPicker;

import di.AppComponent;

/**
 * Injects the members of the target activity once; {@code kind} selects which activity type it is.
 */
public final class ActivityInjectionCallback implements OnContextAvailableListener {
    /**
     * Fixed at construction; it alone decides which branch runs and so which concrete type target
     * is cast to.
     */
    public final int kind;
    public final FragmentActivity target;

    /**
     * target must be an instance of the type kind selects, or the cast in onContextAvailable throws
     * ClassCastException.
     */
    public ActivityInjectionCallback(FragmentActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // Every branch ends in return, so no case falls through into the next one.
        switch (kind) {
            case 0:
                {
                    SpeedDialPicker picker = (SpeedDialPicker) target;
                    if (!picker.injected) {
                        // The flag is set before any field is filled, so if a component call
                        // throws, the activity stays marked and a later call skips injection
                        // instead of retrying.
                        picker.injected = true;
                        // generatedComponent's result is cast to the entry-point interface and
                        // then to ActivityComponentHolder, so it must implement both; its
                        // AppComponent supplies every service assigned below.
                        AppComponent component =
                                ((ActivityComponentHolder) (SpeedDialPickerEntryPoint) picker.generatedComponent()).component;
                        picker.gtmUtils = component.gtmUtils();
                        component.speedDialsManager();
                        picker.uiManager = component.manageUI();
                    }
                    return;
                }
            // No flag is tested here because injectMembers checks and sets
            // StartUpInjector.injected itself.
            case 1:
                ((StartUpInjector) target).injectMembers();
                return;
            case 2:
                {
                    SuggestOfflineCalling suggest = (SuggestOfflineCalling) target;
                    // This type marks itself with componentInjected rather than a field named
                    // injected.
                    if (!suggest.componentInjected) {
                        suggest.componentInjected = true;
                        AppComponent component =
                                ((ActivityComponentHolder) (SuggestOfflineCallingEntryPoint) suggest.generatedComponent()).component;
                        suggest.gtmUtils = component.gtmUtils();
                        suggest.manageContacts = component.manageContacts();
                        // ManageNumbers is built directly rather than taken from the component, so
                        // each injected activity gets its own instance.
                        suggest.numbersManager = new ManageNumbers();
                        suggest.manageOfflineCalls = component.offlineCallsManager();
                        suggest.settingsStore = component.writeLog();
                    }
                    return;
                }
            case 3:
                {
                    // The same object is cast to TutorialComponentActivity for its flag and to
                    // Tutorial for its fields, so the target must be both.
                    TutorialComponentActivity activity = (TutorialComponentActivity) target;
                    if (!activity.injected) {
                        activity.injected = true;
                        TutorialEntryPoint entryPoint = (TutorialEntryPoint) activity.generatedComponent();
                        Tutorial tutorial = (Tutorial) activity;
                        AppComponent component = ((ActivityComponentHolder) entryPoint).component;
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
                        AppComponent component =
                                ((ActivityComponentHolder) (WebPageViewEntryPoint) page.generatedComponent()).component;
                        // apiCalls is read through the component's provider with get, not through
                        // an accessor method.
                        page.apiCalls = component.apiCallsRefProvider.get();
                        // BaseClass is constructed here instead of coming from the component.
                        page.baseClass = new BaseClass();
                        page.connectivity = component.connectivity();
                        page.gtmUtils = component.gtmUtils();
                        component.useful();
                        page.UIManager = component.manageUI();
                        page.writeLog = component.writeLog();
                    }
                    return;
                }
            case 5:
                {
                    Welcome welcome = (Welcome) target;
                    if (!welcome.injected) {
                        welcome.injected = true;
                        AppComponent component =
                                ((ActivityComponentHolder) (WelcomeEntryPoint) welcome.generatedComponent()).component;
                        welcome.gtmUtils = component.gtmUtils();
                        welcome.UIManager = component.manageUI();
                        welcome.useful = component.useful();
                        welcome.writeLog = component.writeLog();
                        // The billing wrapper is taken from a provider on the component, like
                        // apiCalls for the web page.
                        welcome.billingClientWrapper = component.billingClientWrapperProvider.get();
                    }
                    return ;
                }
            case 6:
                {
                    ContactInfo info = (ContactInfo) target;
                    if (!info.injected) {
                        info.injected = true;
                        AppComponent component =
                                ((ActivityComponentHolder) (ContactInfoEntryPoint) info.generatedComponent()).component;
                        info.gtmUtils = component.gtmUtils();
                        info.contactsManager = component.manageContacts();
                        info.offlineCallsManager = component.offlineCallsManager();
                        info.speedDialsManager = component.speedDialsManager();
                        info.writeLog = component.writeLog();
                    }
                    return;
                }
            // Any kind outside 0 to 6 lands here, so a wrong index fails as a ClassCastException
            // against ContactsPicker.
            default:
                {
                    ContactsPicker picker = (ContactsPicker) target;
                    if (!picker.injected) {
                        picker.injected = true;
                        AppComponent component =
                                ((ActivityComponentHolder) (ContactsPickerEntryPoint) picker.generatedComponent()).component;
                        picker.gtmUtils = component.gtmUtils();
                        component.manageContacts();
                    }
                    return;
                }
        }
    }
}
