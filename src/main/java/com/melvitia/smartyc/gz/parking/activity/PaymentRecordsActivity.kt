/*
 * Lists parking payment records in a vertical RecyclerView whose adapter is an anonymous object
 * declared inline. Each row is inflated from layout_park_payment_records_item and wrapped in the
 * nested ViewHolder, and the item count is fixed at ten.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R

import kotlinx.android.synthetic.main.activity_payment_records.*

class PaymentRecordsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_records)

        title = getString(R.string.payment_records)

        records_recycler_view.layoutManager = LinearLayoutManager(this)
        records_recycler_view.adapter = object : RecyclerView.Adapter<PaymentRecordsActivity.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // Inflating with the parent but with attachToRoot set to false gives the row the
                // RecyclerView's layout params, while RecyclerView attaches the view itself.
                return ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_park_payment_records_item,
                        parent,
                        false
                    )
                )
            }

            override fun getItemCount(): Int {
                return 10
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            }
        }
    }

    // Holds only the inflated row view, and no child views are looked up.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
