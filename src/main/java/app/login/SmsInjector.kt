package app.login

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.melnerio.ui.viewmodels.SmsViewModel
import di.AppComponent
import di.AppInjector

/**
 * What Hilt would give the SMS screens: their injected members, read from the application's
 * graph, and a view-model factory that builds SmsViewModel with the graph's objects.
 */
object SmsInjector {

    fun component(activity: Activity): AppComponent = AppInjector.get(activity) as AppComponent

    /** The base's members; called before super.onCreate. */
    fun inject(activity: BaseSmsActivity) {
        val component = component(activity)
        activity.UIManager = component.manageUI()
        activity.useful = component.useful()
    }

    /** SmsViewModel from the graph; any other view model goes to delegate. */
    fun viewModelFactory(activity: Activity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory {
        val component = component(activity)
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                if (modelClass == SmsViewModel::class.java) {
                    return modelClass.cast(
                        SmsViewModel(
                            component.applicationContext() as Application,
                            component.preferencesProvider.get(),
                            component.manageContacts(),
                            component.manageNumbersProvider.get(),
                            component.manageCountries(),
                            component.apiCallsRefProvider.get(),
                            component.writeLog(),
                        )
                    )!!
                }
                return delegate.create(modelClass, extras)
            }
        }
    }
}
