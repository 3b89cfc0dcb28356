package di;

import androidx.fragment.app.Fragment;

import app.billing.ActivityComponentHolder;
import app.sip.ActivityContext;
import app.sip.ComponentMarkerF;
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
        DefaultViewModelFactories.FragmentEntryPoint, ComponentMarkerF, RecentCallsInjector, ActivityContext,
        ContactsListInjector {

    public final AppComponent singletonComponent;
    public final AppComponent.ActivityRetainedCImpl activityRetainedComponent;
    public final ActivityComponentHolder activityComponent;
    public final Fragment fragment;

    FragmentComponentImpl(AppComponent singletonComponent, AppComponent.ActivityRetainedCImpl activityRetainedComponent,
            ActivityComponentHolder activityComponent, Fragment fragment) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
        this.fragment = fragment;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return activityComponent.getHiltInternalFactoryFactory();
    }
}
