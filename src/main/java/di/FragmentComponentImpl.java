/*
 * Per-fragment component that keeps two references, the app-wide AppComponent and the owning
 * activity's ActivityComponentHolder. It is also the entry point through which Hilt asks a
 * fragment for its view-model factory. That request goes straight to the activity's component, so
 * a fragment gets the factory its activity holds and does not build its own.
 */
package di;

import app.billing.ActivityComponentHolder;
import app.sip.SubscriptionsMenuInjector;
import app.sip.SpeedDialFragmentInjector;
import app.sip.RecentCallsInjector;

import contactlist.ContactsListInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;

/**
 * The fragment component: a fragment's FragmentComponentManager builds one from its activity's
 * component. The fragments' injectors read their bindings from singletonComponent.
 */
public final class FragmentComponentImpl implements FragmentComponent, GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint, SpeedDialFragmentInjector, RecentCallsInjector, SubscriptionsMenuInjector,
        ContactsListInjector {

    public final AppComponent singletonComponent;
    public final ActivityComponentHolder activityComponent;

    /**
     * Package-private, so only code in package di can create one, and both components must be
     * passed in.
     */
    FragmentComponentImpl(AppComponent singletonComponent, ActivityComponentHolder activityComponent) {
        this.singletonComponent = singletonComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Delegates instead of building a factory here, so this component keeps no view-model
        // state of its own.
        return activityComponent.getHiltInternalFactoryFactory();
    }
}
