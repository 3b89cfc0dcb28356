package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melnerio.managers.ManageSpeedDials
import di.AppComponent
import di.AppInjector

/** State of the in-call screen that its click handlers and the stream-stats task post to. */
class InCallScreenViewModel(application: Application) : AndroidViewModel(application) {

    /** Posted by the dial pad buttons of InCallScreen. */
    val dtmfLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /** Average receive loss in percent of the last poor samples; 0 while the call sounds fine. */
    val callQuality: MutableLiveData<Long> = MutableLiveData()

    /** Read by ResultCallback's speed-dial name lookup. */
    val speedDials: ManageSpeedDials = (AppInjector.get(application) as AppComponent).speedDialsManager()

    val context: Context
        get() = getApplication()
}
