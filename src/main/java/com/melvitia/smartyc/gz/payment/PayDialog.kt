/*
 * A dialog built from layout_pay_dialog whose four views are public. The caller fills in the
 * amount and the order text and sets both button listeners, including any dismissing.
 */
package com.melvitia.smartyc.gz.payment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.melvitia.smartyc.gz.R

/**
 * Confirms an amount before paying: shows the money and the order text, with a cancel and a pay
 * button. The caller wires the buttons; the dialog sits at [gravity] across the full width.
 */
class PayDialog(context: Context, private val gravity: Int) : Dialog(context) {

    private val contentLayout = LayoutInflater.from(context).inflate(R.layout.layout_pay_dialog, null, false)

    val tv_dialog_cancle: TextView = contentLayout.findViewById(R.id.tv_dialog_cancle)
    val tv_dialog_pay: TextView = contentLayout.findViewById(R.id.tv_dialog_pay)
    val tv_dialog_money: TextView = contentLayout.findViewById(R.id.tv_dialog_money)
    val tv_order_info: TextView = contentLayout.findViewById(R.id.tv_order_info)

    init {
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Background, gravity and full width are applied here, when the dialog is created on its
        // first show, after the content was set in init.
        window?.apply {
            setBackgroundDrawableResource(R.color.colorWhite)
            setGravity(gravity)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
