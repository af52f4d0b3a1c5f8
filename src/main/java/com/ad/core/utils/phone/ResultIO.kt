/*
 * Wraps an outcome as either Success, holding a value with failure null, or Failure, holding a
 * Throwable with success null.
 */
package com.ad.core.utils.phone

/**
 * Simple class for handling Success and Failure
 */
sealed class ResultIO<SUCCESS, FAILURE : Throwable>(
    var success: SUCCESS?,
    var failure: FAILURE?,
) {
    class Success<SUCCESS, FAILURE : Throwable>(success: SUCCESS) : ResultIO<SUCCESS, FAILURE>(success, null)
    class Failure<SUCCESS, FAILURE : Throwable>(failure: FAILURE) : ResultIO<SUCCESS, FAILURE>(null, failure)

}
