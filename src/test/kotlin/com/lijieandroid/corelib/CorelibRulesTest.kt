/*
 * Checks corelib rules: how HttpResultHandle turns a result into a value, an error or plain
 * completion, the order in which StatusLiveData passes its events to a StatusObserver, that
 * PropertyBySharedPref values persist, and that RxBus delivers by message code.
 */
package com.lijieandroid.corelib

import android.os.Looper
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.http.HttpResultException
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BASE_URL
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.http.YcResult
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CorelibRulesTest {

    @Test
    fun httpResultHandlePassesDataRaisesTheMessageAndCompletesOnNull() {
        // "SUCCESS" with data 7 emits 7 and completes.
        Observable.just(YcResult("SUCCESS", "ok", 7)).compose(HttpResultHandle.handle()).test()
                .assertValue(7).assertComplete()
        // Any other code fails with an HttpResultException whose message is the code and the text
        // joined by ':'.
        Observable.just(YcResult<Int>("PARAM_ERROR", "缺少参数")).compose(HttpResultHandle.handle()).test()
                .assertError { it is HttpResultException && it.message == "PARAM_ERROR:缺少参数" }
        // "SUCCESS" with no data completes without emitting anything.
        Observable.just(YcResult<Int>("SUCCESS", "ok")).compose(HttpResultHandle.handle()).test()
                .assertNoValues().assertComplete()
    }

    @Test
    fun statusLiveDataCarriesStartValueErrorAndCompletion() {
        val events = mutableListOf<String>()
        val data = StatusLiveData<String>()
        data.observeForever(object : StatusObserver<String>() {
            override fun onStart() { events += "start" }
            override fun onChanged(t: String?) { events += "value $t" }
            override fun onError(error: Throwable) { events += "error ${error.message}" }
            override fun onComplete() { events += "complete" }
        })
        // Events are fired in the order start, value, complete, error; the expected list shows
        // that an error after completion is still delivered.
        data.onStart()
        data.postValue("a")
        data.onComplete()
        data.onError(RuntimeException("x"))
        // postValue posts to the main looper, so the value arrives only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "value a", "complete", "error x"), events)
    }

    @Test
    fun propertyBySharedPrefStoresAndReadsBack() {
        assertEquals(BASE_URL, Setting.baseUrl)
        Setting.baseUrl = "http://127.0.0.1:1/"
        assertEquals("http://127.0.0.1:1/", Setting.baseUrl)
        // A separate object whose delegate has the same property name and the default file reads
        // the value Setting stored, so storage depends on the name and not on the owner.
        val other = object { var baseUrl by com.lijieandroid.corelib.os.PropertyBySharedPref(default = "") }
        assertEquals("http://127.0.0.1:1/", other.baseUrl)
    }

    @Test
    fun rxBusDeliversByCodeOnly() {
        // The subscriber to code 3 gets only "three"; the message posted with code 2 is not
        // delivered to it.
        val three = RxBus.toObservable<String>(3).test()
        RxBus.post(Message(2, "two"))
        RxBus.post(Message(3, "three"))
        three.assertValue("three")
    }
}
