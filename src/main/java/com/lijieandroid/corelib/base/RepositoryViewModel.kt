/*
 * ViewModel base that passes its own clearing on to the repository, so pending requests stop with
 * the ViewModel.
 */
package com.lijieandroid.corelib.base

import android.arch.lifecycle.ViewModel

/**
 * The repository is private here: subclasses keep their own reference.
 */
abstract class RepositoryViewModel<T : IRepository>(private val repository: T) : ViewModel() {

    override fun onCleared() {
        super.onCleared()
        repository.onCleared()
    }
}
