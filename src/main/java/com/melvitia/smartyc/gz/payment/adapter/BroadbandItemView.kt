/*
 * Binds broadband payment items using the shared selectable payment row unchanged.
 */
package com.melvitia.smartyc.gz.payment.adapter

import com.melvitia.smartyc.gz.payment.bean.BroadbandPaymentItem

class BroadbandItemView : PaymentItemView<BroadbandPaymentItem>()
