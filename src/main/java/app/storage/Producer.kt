/*
 * Declares one operation whose work is delivered as an RxJava Completable.
 */
package app.storage

import io.reactivex.Completable

interface Producer {
    fun run(): Completable
}
