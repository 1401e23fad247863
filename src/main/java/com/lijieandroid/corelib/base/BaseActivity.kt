/*
 * Base activity that ties RxJava subscriptions to its own lifetime and lets visible BaseFragments
 * claim the back press before the default handling.
 */
package com.lijieandroid.corelib.base

import android.support.v7.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Disposed in onDestroy.
     */
    fun addToCompositeDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    @JvmName("addDisposable")
    fun Disposable.addToCompositeDisposable() {
        addToCompositeDisposable(this)
    }

    /**
     * The visible BaseFragments get the back press first; the first one returning true consumes it.
     */
    override fun onBackPressed() {
        // any stops at the first true, so later fragments are not asked.
        val handled = supportFragmentManager.fragments.any {
            it is BaseFragment && it.isVisible && it.userVisibleHint && it.onBackPressed()
        }
        if (!handled) super.onBackPressed()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
