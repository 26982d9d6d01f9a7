/*
 * The first call's argument is the only one ever passed to the creator. Every later argument is
 * ignored.
 */
package com.lantavel.merchant.helper

/**
 * Lazily creates a single instance from the given creator, using double-checked locking.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator lets it, and anything it captured, be garbage collected.
                creator = null
                created
            }
        }
    }
}
