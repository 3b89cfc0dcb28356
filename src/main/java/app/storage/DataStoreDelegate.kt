/*
 * Works as a property delegate that builds one store the first time it is accessed and returns
 * that same instance on every later read. It uses double-checked locking: a volatile cache with a
 * re-check inside the lock. The receiver must be a Context; its application context, the provided
 * migrations and the scope feed the construction.
 */
package app.storage

import A8.l_2

import K8.x_2

import U8.n_2

import android.content.Context

import g2.r_2

import i0.E_2

class DataStoreDelegate(
  val name: String,
  val corruptionHandler: com.google.gson.internal.e_2?,
  val migrationsProvider: l_2,
  val scope: x_2,
) {
  val lock = Any()

  @Volatile var cachedStore: T.c_2? = null

  operator fun getValue(thisRef: Any, property: G8.g_2): T.c_2 {
    val context = thisRef as Context
    return cachedStore ?: synchronized(lock) {
      if (cachedStore == null) {
        val applicationContext = context.applicationContext
        val d = d1.b_2(applicationContext, 1, this)

        val headerController = n_2(d, 1)

        val scopeHandler: i0.a_2 =
          corruptionHandler ?: r_2()
        val migrations =
          (migrationsProvider.invoke(applicationContext) as List<*>)

        val list1 = O4.b_2.k(i0.c_2(migrations, null))
        val e = E_2(headerController, list1, scopeHandler, scope)
        cachedStore = T.c_2(19, e)
      }
      cachedStore!!
    }
  }
}
