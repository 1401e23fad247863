/*
 * Base fragment that inflates layoutRes and runs onInitData at most once per view, either lazily
 * when the fragment first becomes visible or earlier when initData() asks. onResume,
 * setUserVisibleHint and onHiddenChanged all funnel into tryInitData, which checks
 * initDataRequested and dataInitialized. onDestroyView resets dataInitialized, so a rebuilt view
 * loads again. RxJava subscriptions added here are disposed in onDestroy.
 */
package com.lijieandroid.corelib.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    abstract val layoutRes: Int

    private val compositeDisposable = CompositeDisposable()

    /** initData() was asked for before the view existed. */
    private var initDataRequested = false

    /** onInitData() already ran for the current view. */
    private var dataInitialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    /**
     * Runs once per view, after onViewCreated, the first time the fragment is visible to the user
     * (resumed and not hidden, and the current page when in a ViewPager), or when initData() asks.
     */
    open fun onInitData() {
    }

    /**
     * Asks for onInitData() now, or as soon as the view exists. It still runs only once.
     */
    fun initData() {
        initDataRequested = true
        tryInitData()
    }

    private fun tryInitData() {
        // With no view yet, whether before onCreateView or after onDestroyView, a request stays
        // pending in initDataRequested and the next onResume honours it.
        if (dataInitialized || view == null) return
        // Example: a ViewPager page that is not current has userVisibleHint false, so onResume
        // skips it, and swiping to it calls setUserVisibleHint(true), which loads it.
        // initDataRequested is never reset, so after one initData() call each later view loads at
        // its first onResume.
        if (initDataRequested || (userVisibleHint && !isHidden)) {
            dataInitialized = true
            onInitData()
        }
    }

    override fun onResume() {
        super.onResume()
        tryInitData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isResumed holds back hints set before the fragment is resumed, and onResume picks those
        // up instead.
        if (isVisibleToUser && isResumed) tryInitData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) tryInitData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next view made for this fragment load its data again.
        dataInitialized = false
    }

    /**
     * Return true to consume the back press (asked by BaseActivity while this fragment is visible).
     */
    open fun onBackPressed(): Boolean = false

    /**
     * Disposed in onDestroy.
     */
    fun addToCompositeDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
