package com.obleno.common.exceptions

/** A response whose HTTP status is not 2xx. */
class Not2xxHTTPStatusCodeException(val httpStatusCode: Int) : Exception("HTTP status $httpStatusCode")
