/*
 * Classifies status codes by numeric range and adds logging side effects to RxJava Singles without
 * changing the value or error they emit.
 */
package app.storage

import io.reactivex.Single
import logging.Logger

/**
 * Bounds are inclusive, so 200 and 299 both count as OK, while 300 matches none of the three
 * checks.
 */
fun isOk(it: Int): Boolean = it in 200..299
fun isClientError(it: Int): Boolean = it in 400..499
fun isServerError(it: Int): Boolean = it in 500..599

fun <T> Single<T>.printDeveloperMessageOnError(
    logger: Logger,
    actionAndResource: String
): Single<T> =
    doOnError { e ->
        logger.e(e) { "There was a problem with $actionAndResource. Please make sure you are using the latest version of Graphene and this issue will be corrected shortly" }
    }

fun <T> Single<T>.printDeveloperMessageOnSuccess(
    logger: Logger,
    func: (T) -> String
): Single<T> =
    this.doOnSuccess { cs ->
        logger.i {
            func(cs)
        }
    }
