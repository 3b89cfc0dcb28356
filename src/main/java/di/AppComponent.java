/*
 * Wires the app's managers, repositories and network clients, and hands them out through Provider
 * fields, entry-point getters and a view-model factory. Each Provider field is a SwitchingProvider
 * whose integer id picks one branch of a single switch. That branch either calls a factory method
 * of this class or constructs the object directly, and the scoped providers are wrapped in
 * DoubleCheck once, in the constructor. The getters and the view-model factory sometimes call
 * factory methods directly and sometimes go through the providers, so whether two callers share an
 * instance depends on which path they take.
 */
package di;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.analytics.GtmUtils;
import app.billing.ActivityComponentHolder;
import app.billing.ActivityEntryPoint;
import app.billing.ConnectivityChecker;

import com.melnerio.managers.ManageContacts;
import com.melnerio.managers.ManageCountries;
import com.melnerio.managers.ManageCurrencies;
import com.melnerio.managers.ManageMoreMenu;
import com.melnerio.managers.ManageNotifications;
import com.melnerio.managers.ManageNumbers;
import com.melnerio.managers.ManageSubscriptions;
import com.melnerio.managers.ManageUI;
import com.melnerio.ui.viewmodels.MainActivityViewModel;
import util.PjsipLogSender;
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel;
import com.melnerio.ui.viewmodels.OfflineCallingViewModel;
import com.melnerio.ui.viewmodels.OrderStatusViewModel;
import com.melnerio.ui.viewmodels.SpeedDialViewModel;
import com.melnerio.ui.viewmodels.SettingsViewModel;
import com.melnerio.ui.viewmodels.WelcomeViewModel;
import android.app.Application;
import com.melnerio.retrofit.ApiCalls;
import com.melnerio.managers.ManageSms;
import com.melnerio.managers.ManageRates;
import app.billing.BillingClientWrapper;
import app.ui.calls.SpeedDialEntryPoint;
import app.ui.calls.MainEntryPoint;
import com.melnerio.retrofit.RetrofitApi;
import com.melnerio.retrofit.InterfaceAPI;
import com.melnerio.retrofit.ApiCallsRef;
import app.billing.SessionHelper;
import com.melnerio.managers.ManageSpeedDials;
import com.melnerio.managers.ManageOfflineCalls;
import com.melnerio.tools.BaseClass;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

import data.PreferencesRepository;

import database.DatabaseRepository;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import logging.AppLogger;

import module.AppModule;
import module.ContextModule;

/**
 * The singleton component, the root of the graph: the application (BaseClass) holds one, and
 * SplashScreen builds one of its own. Scoped bindings sit behind DoubleCheck, so one component
 * hands out one instance of each; unscoped ones are built anew on every get(). The activity,
 * fragment and view-model components below it reach these providers through their
 * singletonComponent.
 */
public final class AppComponent implements SingletonComponent, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint, ActivityEntryPoint, MainEntryPoint,
        SpeedDialEntryPoint {

    /**
     * Read by the branches for ids 21 to 23, which pass its context to ApiCalls, ManageRates and
     * ManageSms.
     */
    public final ContextModule contextModule;
    /**
     * Supplies the application context and the Retrofit objects for ids 17 and 19. The Builder
     * does not check it, so if it is missing, the failure shows up only when one of those bindings
     * is first requested.
     */
    public final AppModule appModule;
    public final Provider<BaseClass> baseClassProvider;
    public final Provider<AppLogger> appLoggerProvider;
    public final Provider<GtmUtils> screenTrackerProvider;
    public final Provider<GtmUtils> analyticsHelperProvider;
    public final Provider<ConnectivityChecker> connectivityCheckerProvider;
    public final Provider<ManageUI> uiHelperProvider;
    public final Provider<ManageNumbers> manageNumbersProvider;
    public final Provider<ManageContacts> manageContactsProvider;
    public final Provider<ManageCountries> manageCountriesProvider;
    public final Provider<ManageCurrencies> manageCurrenciesProvider;
    public final Provider<ManageNotifications> manageNotificationsProvider;
    public final Provider<ManageSubscriptions> manageSubscriptionsProvider;
    public final Provider<ManageMoreMenu> manageMoreMenuProvider;
    public final Provider<DatabaseRepository> databaseRepositoryProvider;
    public final Provider<PreferencesRepository> preferencesProvider;
    public final Provider<ApiCalls> apiCallsProvider;
    public final Provider<ManageRates> manageRatesProvider;
    public final Provider<ManageSms> manageSmsProvider;
    public final Provider<BillingClientWrapper> billingClientWrapperProvider;
    public final Provider<SessionHelper> sessionHelperProvider;
    public final Provider<RetrofitApi> retrofitApiProvider;
    public final Provider<ApiCallsRef> apiCallsRefProvider;
    public final Provider<InterfaceAPI> interfaceApiProvider;
    public final Provider<ManageSpeedDials> manageSpeedDialsProvider;
    public final Provider<ManageOfflineCalls> manageOfflineCallsProvider;
    public final Provider<PjsipLogSender> pjsipLogSenderProvider;

    /**
     * This only stores the modules and creates providers. Nothing is built yet, because
     * SwitchingProvider and DoubleCheck.provider put off all construction until the first get().
     */
    AppComponent(ContextModule contextModule, AppModule appModule) {
        this.contextModule = contextModule;
        this.appModule = appModule;
        // Ids 0 and 1 construct with new on every get(), so each caller gets a fresh BaseClass or
        // AppLogger.
        this.baseClassProvider = new SwitchingProvider<>(this, 0);
        this.appLoggerProvider = new SwitchingProvider<>(this, 1);
        this.screenTrackerProvider = new SwitchingProvider<>(this, 2);
        // Both fields share one provider, and id 2 returns GtmUtils.INSTANCE, so the two names
        // always yield the same object.
        this.analyticsHelperProvider = screenTrackerProvider;
        this.connectivityCheckerProvider = new SwitchingProvider<>(this, 3);
        this.uiHelperProvider = new SwitchingProvider<>(this, 4);
        this.manageNumbersProvider = new SwitchingProvider<>(this, 5);
        this.manageContactsProvider = new SwitchingProvider<>(this, 6);
        this.manageCountriesProvider = new SwitchingProvider<>(this, 7);
        this.manageCurrenciesProvider = new SwitchingProvider<>(this, 8);
        this.manageNotificationsProvider = new SwitchingProvider<>(this, 9);
        this.manageSubscriptionsProvider = new SwitchingProvider<>(this, 10);
        // Scoped: DoubleCheck builds ManageMoreMenu, DatabaseRepository and PreferencesRepository
        // on the first get() and returns that same instance afterwards, also across threads.
        this.manageMoreMenuProvider = DoubleCheck.provider(new SwitchingProvider<ManageMoreMenu>(this, 11));
        this.databaseRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseRepository>(this, 12));
        this.preferencesProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesRepository>(this, 13));
        // ApiCalls (21), ManageRates (22) and ManageSms (23) are unscoped. Ids are not assigned in
        // field order; the switch matches on the id alone.
        this.apiCallsProvider = new SwitchingProvider<>(this, 21);
        this.manageRatesProvider = new SwitchingProvider<>(this, 22);
        this.manageSmsProvider = new SwitchingProvider<>(this, 23);
        // This is set before apiCallsRefProvider is assigned below. That works because id 20 reads
        // that field only inside get(), after the constructor has finished.
        this.billingClientWrapperProvider = DoubleCheck.provider(new SwitchingProvider<BillingClientWrapper>(this, 20));
        this.sessionHelperProvider = new SwitchingProvider<>(this, 16);
        // RetrofitApi is scoped, so the scoped ApiCallsRef (18) and InterfaceAPI (19) are both
        // built around the same RetrofitApi instance.
        this.retrofitApiProvider = DoubleCheck.provider(new SwitchingProvider<RetrofitApi>(this, 17));
        this.apiCallsRefProvider = DoubleCheck.provider(new SwitchingProvider<ApiCallsRef>(this, 18));
        this.interfaceApiProvider = DoubleCheck.provider(new SwitchingProvider<InterfaceAPI>(this, 19));
        this.manageSpeedDialsProvider = new SwitchingProvider<>(this, 15);
        this.manageOfflineCallsProvider = new SwitchingProvider<>(this, 14);
        this.pjsipLogSenderProvider = new SwitchingProvider<>(this, 24);
    }

    /**
     * Each call asks appModule again; nothing is cached here.
     */
    public Context applicationContext() {
        return appModule.provideApplicationContext();
    }

    /**
     * gtmUtils() and connectivity() return their types' INSTANCE field, so every caller shares one
     * object even though neither binding is wrapped in DoubleCheck.
     */
    public GtmUtils gtmUtils() {
        return GtmUtils.INSTANCE;
    }

    /**
     * Returns a new AppLogger on each call. Each object that takes a logger gets its own, and
     * useful() passes two separate ones.
     */
    public AppLogger writeLog() {
        return new AppLogger();
    }

    public ConnectivityChecker connectivity() {
        return ConnectivityChecker.INSTANCE;
    }

    public ManageUI manageUI() {
        return new ManageUI();
    }

    public ManageContacts manageContacts() {
        return new ManageContacts();
    }

    /**
     * Mixes scoped and unscoped dependencies: apiCallsRef, preferences and manageMoreMenu are the
     * component-wide instances, while BaseClass, the logger, ManageCountries, SessionHelper and
     * ManageSubscriptions are built fresh for each view model. The Application is obtained by
     * casting the application context.
     */
    public MainActivityViewModel mainActivityViewModel() {
        return new MainActivityViewModel((Application) applicationContext(), apiCallsRefProvider.get(), preferencesProvider.get(),
                baseClassProvider.get(), writeLog(), manageCountriesProvider.get(), useful(), manageSubscriptionsProvider.get(),
                manageMoreMenuProvider.get());
    }

    /**
     * Reached only through id 20, whose DoubleCheck keeps the result, so one component holds one
     * wrapper. Its four fields are assigned after the constructor returns.
     */
    private BillingClientWrapper billingClientWrapper() {
        BillingClientWrapper wrapper = new BillingClientWrapper(applicationContext());
        wrapper.apiCalls = apiCallsRefProvider.get();
        wrapper.useful = useful();
        wrapper.repository = preferencesProvider.get();
        wrapper.writeLog = writeLog();
        return wrapper;
    }

    @Override
    public ManageSpeedDials getManageSpeedDials() {
        return speedDialsManager();
    }

    @Override
    public ManageOfflineCalls getOfflineCalls() {
        // Same as id 14: a new ManageOfflineCalls on every call.
        return offlineCallsManager();
    }

    /**
     * Builds a SessionHelper from scratch each time, with its own BaseClass, ManageNumbers,
     * ManageOfflineCalls, ManageContacts, ManageUI and two separate AppLogger instances. Only the
     * gtmUtils() and connectivity() arguments are shared with other callers.
     */
    public SessionHelper useful() {
        return new SessionHelper(applicationContext(), new BaseClass(), connectivity(), gtmUtils(), new ManageNumbers(),
                offlineCallsManager(), writeLog(), writeLog(), manageContacts(), manageUI());
    }

    @Override
    public ConnectivityChecker getConnectivityChecker() {
        return connectivity();
    }

    @Override
    public ManageUI getManageUI() {
        return manageUI();
    }

    @Override
    public SessionHelper getSessionHelper() {
        return useful();
    }

    public ManageSpeedDials speedDialsManager() {
        return new ManageSpeedDials();
    }

    public ManageOfflineCalls offlineCallsManager() {
        return new ManageOfflineCalls(applicationContext(), gtmUtils(), writeLog());
    }

    /**
     * Unscoped, so each ManageCountries is new. Its databaseHelper comes from the scoped provider,
     * though, so all of them read the same DatabaseRepository; fields are set after construction.
     */
    public ManageCountries manageCountries() {
        ManageCountries manageCountries = new ManageCountries(applicationContext());
        manageCountries.databaseHelper = databaseRepositoryProvider.get();
        manageCountries.logger = writeLog();
        return manageCountries;
    }

    /**
     * The activities' view-model factory: it builds the view models whose constructors take the
     * graph's objects and hands any other to delegate. (Hilt's own route for such view models,
     * through the view-model component, needs creation extras that activity 1.2.4 does not give.)
     */
    public ViewModelProvider.Factory viewModelFactory(ViewModelProvider.Factory delegate) {
        // A new factory is made on each call, and it keeps delegate for any class it does not
        // handle.
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
                // Classes are matched with ==, so only these exact classes are built here. A
                // subclass or any other ViewModel falls through to delegate, and the branches here
                // ignore extras.
                if (modelClass == MainActivityViewModel.class) {
                    return modelClass.cast(mainActivityViewModel());
                }
                if (modelClass == WelcomeViewModel.class) {
                    return modelClass.cast(new WelcomeViewModel((Application) applicationContext(), apiCallsRefProvider.get(),
                            useful(), writeLog(), preferencesProvider.get()));
                }
                if (modelClass == SettingsViewModel.class) {
                    return modelClass.cast(new SettingsViewModel((Application) applicationContext(), preferencesProvider.get(),
                            manageNotificationsProvider.get(), apiCallsRefProvider.get(), writeLog()));
                }
                if (modelClass == OfflineCallingConfirmationViewModel.class) {
                    // OfflineCallingConfirmationViewModel and SpeedDialViewModel each receive
                    // their own new ManageNumbers and ManageSpeedDials, not shared ones.
                    return modelClass.cast(new OfflineCallingConfirmationViewModel((Application) applicationContext(),
                            apiCallsRefProvider.get(), preferencesProvider.get(), new ManageNumbers(), writeLog(),
                            speedDialsManager(), connectivity()));
                }
                if (modelClass == OfflineCallingViewModel.class) {
                    return modelClass.cast(new OfflineCallingViewModel(preferencesProvider.get(), new ManageNumbers(),
                            apiCallsRefProvider.get(), writeLog()));
                }
                if (modelClass == SpeedDialViewModel.class) {
                    return modelClass.cast(new SpeedDialViewModel((Application) applicationContext(), apiCallsRefProvider.get(),
                            preferencesProvider.get(), new ManageNumbers(), writeLog(), speedDialsManager(), manageCountries(),
                            offlineCallsManager()));
                }
                if (modelClass == OrderStatusViewModel.class) {
                    return modelClass.cast(new OrderStatusViewModel((Application) applicationContext(), apiCallsRefProvider.get(),
                            useful(), writeLog()));
                }
                // Unlisted classes go to delegate with the extras unchanged; the result depends on
                // the factory the caller passed in.
                return delegate.create(modelClass, extras);
            }
        };
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call yields a new builder, and each build() yields a new retained component with
        // its own lifecycle. All of them point at this same singleton component.
        return new ActivityRetainedCBuilder(this);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        // No value is bound for the flag, so Hilt uses its default behaviour for
        // Fragment.getContext().
        return Collections.emptySet();
    }

    /**
     * The fields are public and unchecked; build() passes them on as they are, including null.
     */
    public static final class Builder {
        public ContextModule contextModule;
        public AppModule appModule;

        public AppComponent build() {
            return new AppComponent(contextModule, appModule);
        }
    }

    /**
     * One class serves both unscoped and scoped bindings: the id chosen in the AppComponent
     * constructor selects the branch in get(). The unchecked cast to T holds only while each id is
     * paired with a provider field of the matching type.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
        private final AppComponent singletonComponent;
        private final int id;

        SwitchingProvider(AppComponent singletonComponent, int id) {
            this.singletonComponent = singletonComponent;
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Branches that call a component method follow that method's rules, such as useful()
            // building a fresh SessionHelper; branches that use new build the object right here.
            switch (id) {
                case 0:
                    return (T) new BaseClass();
                case 1:
                    return (T) new AppLogger();
                case 2:
                    return (T) singletonComponent.gtmUtils();
                case 3:
                    return (T) singletonComponent.connectivity();
                case 4:
                    return (T) singletonComponent.manageUI();
                case 5:
                    return (T) new ManageNumbers();
                case 6:
                    return (T) singletonComponent.manageContacts();
                case 7:
                    return (T) singletonComponent.manageCountries();
                case 8:
                    return (T) new ManageCurrencies();
                case 9:
                    return (T) new ManageNotifications();
                case 10:
                    return (T) new ManageSubscriptions();
                case 11:
                    return (T) new ManageMoreMenu(singletonComponent.applicationContext());
                case 12:
                    return (T) new DatabaseRepository(singletonComponent.applicationContext());
                case 13:
                    return (T) new PreferencesRepository(singletonComponent.applicationContext());
                case 21:
                    // ApiCalls gets ManageSms as a DoubleCheck.lazy over the unscoped provider.
                    // Each ApiCalls therefore builds its own ManageSms on first use of the Lazy
                    // and reuses it afterwards, and nothing is built while ApiCalls itself is
                    // constructed.
                    return (T) new ApiCalls(singletonComponent.contextModule.provideContext(),
                            DoubleCheck.lazy(singletonComponent.manageSmsProvider));
                case 22:
                    // Same pattern: each ManageRates lazily builds and keeps one ApiCalls of its
                    // own, and that ApiCalls in turn lazily builds its own ManageSms.
                    return (T) new ManageRates(singletonComponent.contextModule.provideContext(),
                            DoubleCheck.lazy(singletonComponent.apiCallsProvider));
                case 23:
                    return (T) new ManageSms(singletonComponent.contextModule.provideContext());
                case 20:
                    return (T) singletonComponent.billingClientWrapper();
                case 16:
                    return (T) singletonComponent.useful();
                case 17:
                    return (T) singletonComponent.appModule.provideRetrofitApi();
                case 18:
                    return (T) new ApiCallsRef(singletonComponent.applicationContext(), singletonComponent.retrofitApiProvider.get());
                case 19:
                    return (T) singletonComponent.appModule.provideInterfaceApi(singletonComponent.retrofitApiProvider.get());
                case 15:
                    return (T) singletonComponent.speedDialsManager();
                case 14:
                    return (T) singletonComponent.offlineCallsManager();
                case 24:
                    return (T) new PjsipLogSender();
                // Reached only for an id outside 0 to 24; the constructor uses each of those 25
                // ids exactly once.
                default:
                    throw new AssertionError(id);
            }
        }
    }

    private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
        private final AppComponent singletonComponent;

        ActivityRetainedCBuilder(AppComponent singletonComponent) {
            this.singletonComponent = singletonComponent;
        }

        @Override
        public ActivityRetainedComponent build() {
            return new ActivityRetainedCImpl(singletonComponent);
        }
    }

    /** Lives as long as the activity's view models, across configuration changes. */
    public static final class ActivityRetainedCImpl implements ActivityRetainedComponent, GeneratedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        public final AppComponent singletonComponent;
        /**
         * Created with the component and returned as is, so a retained component reports one
         * lifecycle for its whole life.
         */
        private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

        ActivityRetainedCImpl(AppComponent singletonComponent) {
            this.singletonComponent = singletonComponent;
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityCBuilder(singletonComponent);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycle;
        }
    }

    private static final class ActivityCBuilder implements ActivityComponentBuilder {
        private final AppComponent singletonComponent;

        ActivityCBuilder(AppComponent singletonComponent) {
            this.singletonComponent = singletonComponent;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            // The activity is not stored; every activity component depends only on the singleton
            // component.
            return this;
        }

        @Override
        public ActivityComponentHolder build() {
            return new ActivityComponentHolder(singletonComponent);
        }
    }

    public static final class FragmentCBuilder implements FragmentComponentBuilder {
        private final AppComponent singletonComponent;
        private final ActivityComponentHolder activityComponent;

        public FragmentCBuilder(AppComponent singletonComponent, ActivityComponentHolder activityComponent) {
            this.singletonComponent = singletonComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            // The fragment is discarded, so fragment components differ only in the activity
            // component they were built with.
            return this;
        }

        @Override
        public FragmentComponentImpl build() {
            return new FragmentComponentImpl(singletonComponent, activityComponent);
        }
    }

    /** No view model in the app is a Hilt one, so no view-model component is ever built. */
    public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            // Both inputs are dropped, and build() always returns an empty ViewModelCImpl.
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            return this;
        }

        @Override
        public ViewModelComponent build() {
            return new ViewModelCImpl();
        }
    }

    private static final class ViewModelCImpl implements ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        @Override
        public Map<String, Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
            // The map is empty, so HiltViewModelFactory finds no view model to create through this
            // component.
            return Collections.emptyMap();
        }
    }
}
