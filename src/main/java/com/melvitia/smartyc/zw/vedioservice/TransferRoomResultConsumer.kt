/*
 * An RxJava consumer of YcResult values that ignores every result, including null.
 */
package com.melvitia.smartyc.zw.vedioservice

import com.melvitia.smartyc.corelib.http.YcResult
import io.reactivex.functions.Consumer

internal object TransferRoomResultConsumer: Consumer<YcResult<Any>> {
    override fun accept(t: YcResult<Any>?) {
    }
}
