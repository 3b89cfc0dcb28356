/*
 * Maps an action number to a zero-argument call on owner: actions 0 to 26 cycle through j, h and a
 * by action mod 3, and any other number returns null.
 */
package app.sip

/** Library kinds 0–26 of ZeroArgGetter (androidx.activity viewModels() producers); nothing constructs them. Kept out of the build. */
internal class ZeroArgGetterLibraryKinds(val owner: d.k_2, val action: Int) {
    fun invoke(): Any? {
        // For example, action 13 gives 13 mod 3 = 1, so h is called, while action 27 or -1 falls
        // to else and returns null.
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
            else -> null
        }
    }
}
