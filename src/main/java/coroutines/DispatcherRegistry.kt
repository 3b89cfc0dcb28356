package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the screens pick their work from. */
object DispatcherRegistry {
    /** Background work (I/O, lookups). */
    val scheduler: CoroutineDispatcher get() = Dispatchers.IO
}
