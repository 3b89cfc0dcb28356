package com.melnerio.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State of the in-call screen that its click handlers and the stream-stats task post to. */
class InCallScreenViewModel : ViewModel() {

    /** Posted by the dial pad buttons of InCallScreen. */
    val dtmfLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /** Average receive loss in percent of the last poor samples; 0 while the call sounds fine. */
    val callQuality: MutableLiveData<Long> = MutableLiveData()
}
