/*
 * Binds flow payment items using the shared selectable payment row unchanged.
 */
package com.melvitia.smartyc.gz.payment.adapter

import com.melvitia.smartyc.gz.payment.bean.FlowPaymentItem

class FlowPaymentItemView : PaymentItemView<FlowPaymentItem>()
