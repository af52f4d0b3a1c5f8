package com.welredor.android.engine

/**
 * The script engine ran out of memory.
 */
class WelredorOutOfMemoryException(cause: OutOfMemoryError) : RuntimeException(cause)
