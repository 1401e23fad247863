/*
 * Lets a ViewModel stop its repository's running work when it is cleared.
 */
package com.lijieandroid.corelib.base

interface IRepository {
    fun onCleared()
}
