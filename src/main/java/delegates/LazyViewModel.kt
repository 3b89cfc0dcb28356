package delegates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * androidx ViewModelLazy over untyped producers (app.sip.ZeroArgGetter): the store, the factory
 * and the creation extras, in ViewModelLazy's order.
 */
class LazyViewModel<VM : ViewModel>(
    viewModelClass: KClass<VM>,
    storeProducer: () -> Any?,
    factoryProducer: () -> Any?,
    extrasProducer: () -> Any?
) : Lazy<VM> by ViewModelLazy(
    viewModelClass,
    { storeProducer() as ViewModelStore },
    { factoryProducer() as ViewModelProvider.Factory },
    { extrasProducer() as CreationExtras }
)
