/*
 * An RxJava error consumer that discards any Throwable it receives.
 */
package com.melvitia.smartyc.zw.vedioservice

import io.reactivex.functions.Consumer

internal object TransferRoomErrorConsumer: Consumer<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
