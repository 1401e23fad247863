/*
 * ViewModelProvider factory that uses reflection to hand the same repository instance to every
 * ViewModel it creates.
 */
package com.lijieandroid.corelib.os

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.lijieandroid.corelib.base.IRepository

/**
 * Builds a ViewModel through its constructor taking one [repositoryClass] parameter.
 */
class RepositoryModelFactory<R : IRepository>(
    private val repositoryClass: Class<out R>,
    private val repository: R
) : ViewModelProvider.Factory {

    /**
     * getConstructor finds only a public constructor whose single parameter type is exactly
     * repositoryClass, and throws NoSuchMethodException otherwise.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(repositoryClass).newInstance(repository)
}
