/*
 * A broadband item that is priced and labelled exactly like a DefaultItem.
 */
package com.melvitia.smartyc.gz.payment.bean

class BroadbandPaymentItem(price: String? = null, desc: String? = null) :
    DefaultItem(price, desc)
