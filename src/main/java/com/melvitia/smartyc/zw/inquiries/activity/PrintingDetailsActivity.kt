/*
 * Loads the details of one record, named by the intent's business id, and shows its print QR code
 * with the handling office's address and phone. The observer is attached first and the request is
 * sent last. When details arrive, the QR bitmap comes from the view model rather than from the
 * details object, and if the view model yields none, the whole print layout is hidden.
 */
package com.melvitia.smartyc.zw.inquiries.activity

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.os.Bundle

import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails
import com.melvitia.smartyc.zw.inquiries.model.HandleDetailsViewModel
import com.melvitia.smartyc.zw.inquiries.repository.HandleDetailsRepository
import com.melvitia.smartyc.zw.inquiries.repository.IHandleDetailsRepository
import kotlinx.android.synthetic.main.activity_print_details.view.*

class PrintingDetailsActivity : BaseActivity() {
    private val handleDetailsViewModel by lazy {
        ViewModelProviders.of(this,
                RepositoryModelFactory(IHandleDetailsRepository::class.java, HandleDetailsRepository()))
                .get(HandleDetailsViewModel::class.java)
    }

    companion object {
        const val BUSINESS_ID_KEY = "business_id_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_details)
        title = getString(R.string.on_site_print)
        // Null when the extra is missing; the value is passed unchanged to getHandleDetails.
        val recordId = intent.getStringExtra(BUSINESS_ID_KEY)
        handleDetailsViewModel.handleDetailsData.observe(this, object : ProgressStatusObserver<HandleDetails>() {
            override fun onChanged(t: HandleDetails?) {
                t?.apply {
                    val printQRCode = handleDetailsViewModel.getPrintQRCode()
                    if (printQRCode != null) {
                        // Inside apply the found layout is the receiver, so the view-scoped
                        // synthetic ids resolve under it, while getString still resolves to the
                        // activity.
                        findViewById<View>(R.id.print_details_layout).apply {
                            QR_code_iv.setImageBitmap(printQRCode)
                            // A missing government or address puts an empty string into the
                            // formatted text rather than "null".
                            handle_address_tv.text =
                                getString(R.string.handle_address_, t.government?.address ?: "")
                            handle_phone_tv.text =
                                getString(R.string.handle_phone_, t.government?.telphone ?: "")
                        }
                    } else {
                        findViewById<View>(R.id.print_details_layout).gone()
                    }
                }
            }
        })
        handleDetailsViewModel.getHandleDetails(recordId)
    }
}
