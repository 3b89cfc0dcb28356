/*
 * Acts as an activity-level Hilt component: one object implements many entry-point interfaces and
 * answers each one by delegating to the AppComponent it was constructed with. Getters forward to
 * that shared component. Fragment component builders are created from both the component and this
 * holder.
 */
package app.billing;

import app.contact.ContactInfoEntryPoint;
import app.contact.ContactsPickerEntryPoint;
import app.sip.SpeedDialPickerEntryPoint;
import app.sip.SipControllerEntryPoint;
import app.sip.StartUpEntryPoint;
import app.sip.SuggestOfflineCallingEntryPoint;
import app.sip.TutorialEntryPoint;
import app.sip.WebPageViewEntryPoint;
import app.sip.WelcomeEntryPoint;
import app.ui.calls.CountryAdapterEntryPoint;

import com.melnerio.managers.ManageOfflineCalls;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import di.AppComponent;

import java.util.Collections;

import logging.AppLogger;

/**
 * The activity component: an activity's ActivityComponentManager builds one per activity. The
 * injectors read their bindings from component, the singleton component above it.
 */
public final class ActivityComponentHolder implements ActivityComponent, GeneratedComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, DefaultViewModelFactories.ActivityEntryPoint,
        SpeedDialPickerEntryPoint, StartUpEntryPoint, SuggestOfflineCallingEntryPoint, TutorialEntryPoint,
        WebPageViewEntryPoint, WelcomeEntryPoint, ContactInfoEntryPoint, ContactsPickerEntryPoint,
        SipControllerEntryPoint, CountryAdapterEntryPoint {

    /**
     * The single parent every getter reads from. It is set once in the constructor and never
     * reassigned.
     */
    public final AppComponent component;

    public ActivityComponentHolder(AppComponent component) {
        this.component = component;
    }

    @Override
    public SessionHelper useful() {
        return component.useful();
    }

    @Override
    public AppLogger writeLog() {
        return component.writeLog();
    }

    @Override
    public ManageOfflineCalls dependency() {
        // The entry-point name dependency() is answered by offlineCallsManager(), so the two
        // method names differ.
        return component.offlineCallsManager();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Each call returns a new builder. Passing this links the fragment components it builds to
        // this activity holder as well as to the app component.
        return new AppComponent.FragmentCBuilder(component, this);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Each call builds a new factory from an empty set and a ViewModelCBuilder created without
        // arguments. Neither component nor this holder is passed in.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(Collections.emptySet(),
                new AppComponent.ViewModelCBuilder());
    }
}
