package app.sip

import kotlin.jvm.internal.Lambda

/**
 * action maps by its remainder mod 3: 0 calls j, 1 calls h, 2 calls a. For example, 28 calls h.
 * Any value above 28, or below 0, calls a.
 */
class ZeroArgGetter(val owner: d.k_2, val action: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return when (action) {
            0 -> owner.j()
            1 -> owner.h()
            2 -> owner.a()
            3 -> owner.j()
            4 -> owner.h()
            5 -> owner.a()
            6 -> owner.j()
            7 -> owner.h()
            8 -> owner.a()
            9 -> owner.j()
            10 -> owner.h()
            11 -> owner.a()
            12 -> owner.j()
            13 -> owner.h()
            14 -> owner.a()
            15 -> owner.j()
            16 -> owner.h()
            17 -> owner.a()
            18 -> owner.j()
            19 -> owner.h()
            20 -> owner.a()
            21 -> owner.j()
            22 -> owner.h()
            23 -> owner.a()
            24 -> owner.j()
            25 -> owner.h()
            26 -> owner.a()
            27 -> owner.j()
            28 -> owner.h()
            else -> owner.a()
        }
    }
}
