/*
 * An RxJava completion action whose run does nothing.
 */
package com.melvitia.smartyc.zw.vedioservice

import io.reactivex.functions.Action

internal object TransferRoomCompleteAction: Action {
    override fun run() {
    }
}
