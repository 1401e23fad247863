/*
 * Runs a search screen. The default fragment is shown first. A non-empty keyword entered with
 * Enter goes to that fragment's addHistory and then to search, which reuses the result fragment or
 * adds one to the same container. Clearing the text removes the result fragment, so the default
 * fragment shows again.
 */
package com.melvitia.smartyc.gz.main

import android.os.Bundle
import android.view.KeyEvent

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.hideInput
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.fragment.SearchDefaultFragment
import com.melvitia.smartyc.gz.main.fragment.SearchResultFragment
import com.melvitia.smartyc.gz.widget.CleanEdittext

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SearchActivity : BaseActivity() {

    companion object {
        const val SEARCH_TYPE_KEY = "search_type_key"
        const val SEARCH_TYPE_BUSINESS = "0"
        const val SEARCH_TYPE_SERVICE = "1"
        const val SEARCH_TYPE_NEWS = "2"
    }

    /**
     * Null until the first search and reset to null when the text is cleared, so the next search
     * builds a new fragment.
     */
    private var searchResultFragment: SearchResultFragment? = null

    private val searchDefaultFragment by lazy { SearchDefaultFragment() }

    /**
     * Read once from the starting intent and null if the extra is absent. It is handed to each new
     * result fragment.
     */
    private val searchType by lazy {
        intent?.extras?.getString(SEARCH_TYPE_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // throttleFirst lets only the first tap in any one-second window close the screen.
        RxView.clicks(findViewById(R.id.cancel_button)).throttleFirst(1, TimeUnit.SECONDS).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe {
            finish()
        }

        // A blank or whitespace-only text counts as cleared. Nothing happens if no result fragment
        // is added.
        RxTextView.textChanges(findViewById(R.id.search_edit_text)).subscribe {
            if (it.trim().isEmpty()) {
                searchResultFragment?.let {
                    if (it.isAdded) {
                        supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                        searchResultFragment = null

                    }
                }
            }
        }
        supportFragmentManager.beginTransaction().add(R.id.fragment_layout, searchDefaultFragment)
            .commitAllowingStateLoss()

        findViewById<CleanEdittext>(R.id.search_edit_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the key-up event runs the search, so one press searches once. The key-down
                // event returns false and is not consumed.
                if (event.action == KeyEvent.ACTION_UP) {
                    hideInput(findViewById(R.id.search_edit_text), this)
                    if (findViewById<CleanEdittext>(R.id.search_edit_text).text.toString().trim().isNotEmpty()) {
                        val sKey = findViewById<CleanEdittext>(R.id.search_edit_text).text.toString().trim()
                        searchDefaultFragment.addHistory(sKey)
                        search(sKey)
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

    }

    fun search(keyWord: String) {
        // Writing the keyword into the box keeps it in step when search is called from outside
        // this activity.
        findViewById<CleanEdittext>(R.id.search_edit_text).setText(keyWord)
        searchResultFragment?.let {
            if (it.isAdded) {
                it.search(keyWord)
            }
        } ?: run {
            searchResultFragment =
                SearchResultFragment().apply { arguments = bundleOf("key_word_key" to keyWord, SEARCH_TYPE_KEY to searchType) }
            // The result fragment is added on top of the default fragment in the same container
            // rather than replacing it.
            supportFragmentManager.beginTransaction().add(R.id.fragment_layout, searchResultFragment!!).commitAllowingStateLoss()
        }
    }

}
