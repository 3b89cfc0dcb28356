/*
 * Fills the dependency fields of one of several activity types once androidx reports the
 * activity's context as available. Most values come from the AppComponent held by the activity's
 * generated component, while ManageNumbers and AppUtils are constructed directly. Each branch
 * casts target to the type for its kind, then checks and sets that screen's own flag before
 * assigning, so a repeated callback on the same instance changes nothing. A kind that does not
 * match the target's class fails with a ClassCastException at the cast.
 */
package activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

import app.billing.ActivityComponentHolder;
import app.utils.AppUtils;
import com.melnerio.managers.ManageNumbers;
import com.melnerio.ui.AddNewPinless;
import com.melnerio.ui.BillingInfoActivity;
import com.melnerio.ui.CallInfo;
import com.melnerio.ui.CountriesList;
import com.melnerio.ui.CreateAccount;
import com.melnerio.ui.SetSpeedDial;
import com.melnerio.ui.SpeedDialMore;

import di.AppComponent;

/**
 * Injects the members of the target activity once, when its context becomes available; kind
 * selects the activity type: 4 AddNewPinless, 5 BillingInfoActivity, 6 CallInfo, 7 CountriesList,
 * 8 CreateAccount, 27 SetSpeedDial, 29 SpeedDialMore.
 */
public final class ActivityCallback implements OnContextAvailableListener {
    /**
     * Chosen once at construction; it alone picks the switch branch, with no check against the
     * target's actual type.
     */
    public final int kind;
    public final FragmentActivity target;

    /**
     * The pairing of target and kind is not validated here; a mismatch only shows up later, when
     * onContextAvailable runs the cast.
     */
    public ActivityCallback(FragmentActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // The supplied context is not used; every field is filled from the target's own component
        // or from a new object.
        switch (kind) {
            case 4: {
                AddNewPinless screen = (AddNewPinless) target;
                // The flag is set before any field is assigned, so if a component accessor throws,
                // the flag is already true and a later callback will not retry.
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    // generatedComponent() must return an ActivityComponentHolder, or this cast
                    // throws; its component field supplies the shared dependencies.
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.gtmUtils = component.gtmUtils();
                    screen.manageUI = component.manageUI();
                    screen.writeLog = component.writeLog();
                }
                return;
            }
            case 5: {
                BillingInfoActivity screen = (BillingInfoActivity) target;
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    // ManageNumbers and AppUtils are created here rather than taken from the
                    // component, so each screen gets its own instance.
                    screen.manageNumbers = new ManageNumbers();
                    screen.gtmUtils = component.gtmUtils();
                    screen.appUtils = new AppUtils();
                }
                return;
            }
            case 6: {
                CallInfo screen = (CallInfo) target;
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.gtmUtils = component.gtmUtils();
                    screen.manageUI = component.manageUI();
                    screen.writeLog = component.writeLog();
                    screen.manageOfflineCalls = component.offlineCallsManager();
                    screen.manageSpeedDials = component.speedDialsManager();
                    screen.manageContacts = component.manageContacts();
                }
                return;
            }
            case 7: {
                CountriesList screen = (CountriesList) target;
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.gtmUtils = component.gtmUtils();
                }
                return;
            }
            case 8: {
                CreateAccount screen = (CreateAccount) target;
                // CreateAccount guards with getHasBeenInitialized instead of getInjected, but the
                // flag plays the same role.
                if (!screen.getHasBeenInitialized()) {
                    screen.setHasBeenInitialized(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.appUtils = new AppUtils();
                    screen.gtmUtils = component.gtmUtils();
                    screen.manageUI = component.manageUI();
                    // The same useful() accessor fills the useful field here and sessionHelper on
                    // SpeedDialMore.
                    screen.useful = component.useful();
                    screen.writeLog = component.writeLog();
                }
                return;
            }
            case 27: {
                SetSpeedDial screen = (SetSpeedDial) target;
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.writeLog = component.writeLog();
                    screen.connectivity = component.connectivity();
                    screen.gtmUtils = component.gtmUtils();
                    screen.speedDialsManager = component.speedDialsManager();
                    screen.numbersManager = new ManageNumbers();
                    // manageUI() lands in the field UIManager on this screen, unlike manageUI on
                    // the others.
                    screen.UIManager = component.manageUI();
                }
                return;
            }
            // Every kind not matched above, not only 29, reaches this branch; for example kind 3
            // would cast target to SpeedDialMore.
            default: {
                SpeedDialMore screen = (SpeedDialMore) target;
                if (!screen.getInjected()) {
                    screen.setInjected(true);
                    AppComponent component = ((ActivityComponentHolder) screen.generatedComponent()).component;
                    screen.speedDialsManager = component.speedDialsManager();
                    screen.contactsManager = component.manageContacts();
                    screen.numbersManager = new ManageNumbers();
                    screen.offlineCallsManager = component.offlineCallsManager();
                    screen.sessionHelper = component.useful();
                    screen.gtmUtils = component.gtmUtils();
                    screen.writeLog = component.writeLog();
                }
                return;
            }
        }
    }
}
