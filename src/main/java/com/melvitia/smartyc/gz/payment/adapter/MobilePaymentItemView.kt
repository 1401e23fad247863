/*
 * Binds mobile payment items using the shared payment row and adds nothing.
 */
package com.melvitia.smartyc.gz.payment.adapter

import com.melvitia.smartyc.gz.payment.bean.MobilePaymentItem

class MobilePaymentItemView : PaymentItemView<MobilePaymentItem>() {

}
