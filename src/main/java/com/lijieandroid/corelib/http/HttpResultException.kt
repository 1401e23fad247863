package com.lijieandroid.corelib.http

/**
 * A reply whose HttpResult says failure; message is its obtainMessage().
 */
class HttpResultException(message: String?) : RuntimeException(message)
