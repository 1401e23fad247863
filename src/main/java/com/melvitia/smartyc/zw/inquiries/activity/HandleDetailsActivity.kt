/*
 * Shows the details of one business item whose id arrives in the launching intent, loaded through
 * a view model and rendered in three sections. onCreate observes the view model's LiveData and
 * then asks it to load; each emission fills the business summary, the status block with its action
 * button, and the progress steps. The progress helpers work on the same progress layout, and
 * setHandleProgress calls them in a fixed order because later helpers overwrite views that earlier
 * ones set. The reject reason and print QR code are read from the view model while rendering, not
 * from the HandleDetails object.
 */
package com.melvitia.smartyc.zw.inquiries.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toColor
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.addSpacing
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails
import com.melvitia.smartyc.zw.inquiries.getStatus
import com.melvitia.smartyc.zw.inquiries.getStatusColor
import com.melvitia.smartyc.zw.inquiries.model.HandleDetailsViewModel
import com.melvitia.smartyc.zw.inquiries.repository.HandleDetailsRepository
import com.melvitia.smartyc.zw.inquiries.repository.IHandleDetailsRepository
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class HandleDetailsActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the launching intent must carry the business id, as a string;
         * businessId reads it.
         */
        const val BUSINESS_ID_KEY = "business_id_key"
    }

    /**
     * Created lazily on first use in onCreate, after the activity is attached, so
     * ViewModelProviders can scope it to this activity; the factory is given the repository
     * interface class paired with a new HandleDetailsRepository instance.
     */
    private val handleDetailsViewModel: HandleDetailsViewModel by lazy {
        ViewModelProviders
                .of(this@HandleDetailsActivity, RepositoryModelFactory(
                        IHandleDetailsRepository::class.java, HandleDetailsRepository()))
                .get(HandleDetailsViewModel::class.java)
    }

    /**
     * Read once from the intent and cached; it is null when the extra is missing. The load request
     * and the edit link both use it, and the evaluation screen is handed it.
     */
    internal val businessId by lazy { intent.getStringExtra(BUSINESS_ID_KEY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_handle_details)
        title = getString(R.string.handle_details)

        // Every non-null emission rewrites all three sections from scratch; a null emission is
        // ignored and leaves the screen as it was.
        handleDetailsViewModel.handleDetailsData.observe(this,
                object : ProgressStatusObserver<HandleDetails>() {
                    override fun onChanged(t: HandleDetails?) {
                        t?.run {
                            setHandleBusiness(this)
                            setHandleStatus(this)
                            setHandleProgress(this)
                        }
                    }
                })
        // The load is requested after the observer is registered, so the result is delivered to
        // it.
        handleDetailsViewModel.getHandleDetails(businessId)
    }

    /**
     * Missing business or government data shows empty text rather than failing, through orEmpty
     * and the ?: "" fallback.
     */
    private fun setHandleBusiness(handleDetails: HandleDetails) {
        findViewById<View>(R.id.handle_business_layout).run {
            findViewById<TextView>(R.id.business_name_tv).text = handleDetails.business?.businessName.orEmpty()
            findViewById<TextView>(R.id.business_belongs_tv).text = handleDetails.government?.governmentName.orEmpty()
            findViewById<TextView>(R.id.application_time_tv).text = handleDetails.business?.createdTime?.toTimeString() ?: ""
            findViewById<TextView>(R.id.item_no_tv).text = handleDetails.business?.orderNo.orEmpty()
        }
    }

    private fun setHandleStatus(handleDetails: HandleDetails) {
        findViewById<View>(R.id.handle_status_layout).run {
            // Text and colour both come from extension functions called on the nullable status
            // string.
            findViewById<TextView>(R.id.business_status_tv).text = handleDetails.business?.orderStatus.getStatus()
            findViewById<TextView>(R.id.business_status_tv).setTextColor(handleDetails.business?.orderStatus.getStatusColor())
            findViewById<TextView>(R.id.update_time_tv).text = getString(R.string.update_time_,
                    handleDetails.business?.createdTime?.toTimeString() ?: "")

            // Only status "05" shows the reject block. Every other status hides it explicitly, so
            // the block never keeps content from an earlier emission.
            if (handleDetails.business?.orderStatus == "05") {
                findViewById<LinearLayout>(R.id.reject_info_layout).visible()
                findViewById<LinearLayout>(R.id.reject_info_layout).findViewById<TextView>(R.id.turn_down_info_tv).text =
                        handleDetailsViewModel.getRejectReason()
            } else {
                findViewById<LinearLayout>(R.id.reject_info_layout).gone()
            }

            // Chooses the action button. Statuses "01" and "05" get an edit button that opens a
            // web page, "04" gets a button that opens EvaluatedActivity, and any other status,
            // including null, hides the button.
            when (handleDetails.business?.orderStatus) {
                "01", "05" -> {
                    findViewById<TextView>(R.id.action_button_tv).visible()
                    findViewById<TextView>(R.id.action_button_tv).text = context.getString(R.string.edit).addSpacing()
                    // throttleFirst lets one tap through and then drops further taps for one
                    // second, so a fast double tap starts only one activity.
                    RxView.clicks(findViewById<TextView>(R.id.action_button_tv))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // The page URL is the configured base URL plus a fixed path, the
                                // business id and the sort value. For example, id "A1" with sort 2
                                // ends in "api/free/gov/toItemPage/A1/2".
                                val bundle = bundleOf("url_key" to
                                        (Setting.baseUrl + "api/free/gov/toItemPage/$businessId/${handleDetails.sort}"))
                                val intent = Intent(context, ZwWebViewActivity::class.java)
                                if (bundle != null) {
                                    intent.putExtras(bundle)
                                }
                                context.startActivity(intent)
                            }
                }
                "04" -> {
                    findViewById<TextView>(R.id.action_button_tv).visible()
                    findViewById<TextView>(R.id.action_button_tv).text = context.getString(R.string.evaluated).addSpacing()
                    RxView.clicks(findViewById<TextView>(R.id.action_button_tv))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // The id goes under this literal key string. The receiving
                                // activity can only find it if it reads the same string.
                                val bundle = bundleOf("business_id_kay" to businessId)
                                val intent = Intent(context, EvaluatedActivity::class.java)
                                if (bundle != null) {
                                    intent.putExtras(bundle)
                                }
                                context.startActivity(intent)
                            }
                }
                else -> {
                    findViewById<TextView>(R.id.action_button_tv).gone()
                }
            }
        }
    }

    /**
     * Progress steps build on each other: every handled status runs submitted and processing, "04"
     * adds beEvaluated, and "06" adds evaluated and completed. Any other status, such as "01" or
     * null, touches no step and leaves the layout's defaults.
     */
    private fun setHandleProgress(handleDetails: HandleDetails) {
        val handleProgressLayout = findViewById<View>(R.id.handle_progress_layout)
        val status = handleDetails.business?.orderStatus
        when (status) {
            "02", "03", "05" -> {
                // The order matters for "06": completed runs last, so its finished icon for step 3
                // replaces whatever processing set.
                submitted()
                processing(handleDetails)
            }
            "04" -> {
                submitted()
                processing(handleDetails)
                beEvaluated()
            }
            "06" -> {
                submitted()
                processing(handleDetails)
                evaluated(handleDetails)
                completed()
            }
        }
    }

    /**
     * 已提交
     */
    private fun submitted() {
        // Step 4 swaps its number text for an icon and colours its label, marking the step as
        // reached.
        findViewById<View>(R.id.handle_progress_layout).run {
            findViewById<TextView>(R.id.handle_progress_index_4_tv).invisible()
            findViewById<ImageView>(R.id.handle_progress_index_4_iv).visible()
            findViewById<TextView>(R.id.handle_progress_4_tv).setTextColor(R.color.colorAccent.toColor())
        }
    }

    /**
     * 初审、分办中
     */
    private fun processing(handleDetails: HandleDetails) {
        findViewById<View>(R.id.handle_progress_layout).run {
            // Status "05" marks step 3 with the zx_cuo icon and an orange label. Any other status
            // keeps the step number visible on the complete background with white text.
            if (handleDetails.business?.orderStatus != "05") {
                findViewById<TextView>(R.id.handle_progress_index_3_tv).visible()
                findViewById<ImageView>(R.id.handle_progress_index_3_iv).invisible()
                findViewById<TextView>(R.id.handle_progress_index_3_tv).setBackgroundResource(R.drawable.handle_progress_index_complete)
                findViewById<TextView>(R.id.handle_progress_index_3_tv).setTextColor(R.color.colorWhite.toColor())
                findViewById<TextView>(R.id.handle_progress_3_tv).setTextColor(R.color.colorAccent.toColor())
            } else {
                findViewById<TextView>(R.id.handle_progress_index_3_tv).invisible()
                findViewById<ImageView>(R.id.handle_progress_index_3_iv).visible()
                findViewById<ImageView>(R.id.handle_progress_index_3_iv).setImageResource(R.drawable.zx_cuo)
                findViewById<TextView>(R.id.handle_progress_3_tv).setTextColor(R.color.colorOrange.toColor())
            }

            findViewById<LinearLayout>(R.id.handle_processing_layout).visible()
            // When the view model returns a QR bitmap, the print view shows it with the government
            // address and phone. When it returns null, the print view is hidden.
            handleDetailsViewModel.getPrintQRCode()?.run {
                findViewById<LinearLayout>(R.id.handle_processing_layout).findViewById<FrameLayout>(R.id.handle_print_view)
                        .findViewById<ImageView>(R.id.QR_code_iv).setImageBitmap(this)
                findViewById<LinearLayout>(R.id.handle_processing_layout).findViewById<FrameLayout>(R.id.handle_print_view)
                        .findViewById<TextView>(R.id.handle_address_tv).text =
                        getString(R.string.handle_address_, handleDetails.government?.address.orEmpty())
                findViewById<LinearLayout>(R.id.handle_processing_layout).findViewById<FrameLayout>(R.id.handle_print_view)
                        .findViewById<TextView>(R.id.handle_phone_tv).text =
                        getString(R.string.handle_phone_, handleDetails.government?.telphone.orEmpty())
            } ?: run {
                findViewById<LinearLayout>(R.id.handle_processing_layout).findViewById<FrameLayout>(R.id.handle_print_view).gone()
            }

            // A null log list becomes empty. The old log rows are removed first, so repeated
            // emissions do not stack duplicate rows.
            val logList = handleDetails.logList.orEmpty()
            findViewById<LinearLayout>(R.id.handle_processing_layout)
                    .findViewById<LinearLayout>(R.id.handle_processing_mark_layout).removeAllViews()
            for (log in logList) {
                // Each row is inflated without a parent and then attached to the log container
                // with addView.
                val view = LayoutInflater.from(this@HandleDetailsActivity)
                        .inflate(R.layout.layout_handle_processing_log, null, false)
                // Log status "01" shows the receiving government and the remark, "02" the reject
                // reason, and "03" a fixed approval text. Any other status leaves the row's text
                // at its layout default. Null values inside the string templates are printed as
                // the text null.
                when (log.status) {
                    "01" -> {
                        view.findViewById<TextView>(R.id.mark_tv).text = "已指派到".plus(log.receiveGovernmentName)
                                .plus("处理（备注：${log.remark}）")
                    }
                    "02" -> {
                        view.findViewById<TextView>(R.id.mark_tv).text = "已驳回（备注：${log.rejectReason}）"
                    }
                    "03" -> {
                        view.findViewById<TextView>(R.id.mark_tv).text = "审核通过"
                    }
                }
                // A log entry with no creation time shows an empty time.
                view.findViewById<TextView>(R.id.log_time_tv).text = log.createdTime?.toTimeString() ?: ""
                findViewById<LinearLayout>(R.id.handle_processing_layout)
                        .findViewById<LinearLayout>(R.id.handle_processing_mark_layout).addView(view)
            }
        }
    }

    /**
     * 待评价
     */
    private fun beEvaluated() {
        // Called only for status "04". It restyles step 2's number with the evaluation background
        // and light-orange label, and leaves the number visible.
        findViewById<View>(R.id.handle_progress_layout).run {
            findViewById<TextView>(R.id.handle_progress_index_2_tv).setBackgroundResource(R.drawable.handle_progress_index_evaluation)
            findViewById<TextView>(R.id.handle_progress_index_2_tv).setTextColor(R.color.colorWhite.toColor())
            findViewById<TextView>(R.id.handle_progress_2_tv).setTextColor(R.color.colorLightOrange.toColor())
        }
    }

    /**
     * 已评价
     */
    private fun evaluated(handleDetails: HandleDetails) {
        // Called only for status "06". It replaces step 2's number with the zx_wancheng icon and
        // fills the evaluation block only when evaluate is non-null, otherwise leaving that block
        // as the layout defines it.
        findViewById<View>(R.id.handle_progress_layout).run {
            findViewById<TextView>(R.id.handle_progress_index_2_tv).invisible()
            findViewById<ImageView>(R.id.handle_progress_index_2_iv).visible()
            findViewById<ImageView>(R.id.handle_progress_index_2_iv).setImageResource(R.drawable.zx_wancheng)
            findViewById<TextView>(R.id.handle_progress_2_tv).setTextColor(R.color.colorAccent.toColor())
            handleDetails.evaluate?.run {
                findViewById<FrameLayout>(R.id.handle_evaluated_layout).visible()
                findViewById<FrameLayout>(R.id.handle_evaluated_layout).findViewById<LinearLayout>(R.id.handle_evaluated_view)
                        .findViewById<RatingBar>(R.id.processing_speed_rb).setIsIndicator(true)
                findViewById<FrameLayout>(R.id.handle_evaluated_layout).findViewById<LinearLayout>(R.id.handle_evaluated_view)
                        .findViewById<RatingBar>(R.id.processing_speed_rb).rating = this.speedStar?.toFloat() ?: 0f
                findViewById<FrameLayout>(R.id.handle_evaluated_layout).findViewById<LinearLayout>(R.id.handle_evaluated_view)
                        .findViewById<RatingBar>(R.id.platform_services_rb).setIsIndicator(true)
                findViewById<FrameLayout>(R.id.handle_evaluated_layout).findViewById<LinearLayout>(R.id.handle_evaluated_view)
                        .findViewById<RatingBar>(R.id.platform_services_rb).rating = this.serviceStar?.toFloat()
                        ?: 0f
                findViewById<FrameLayout>(R.id.handle_evaluated_layout)
                        .findViewById<TextView>(R.id.handle_evaluated_tv).text = this.memo.orEmpty()
            }
        }
    }

    /**
     * 办结、归档
     */
    private fun completed() {
        // Marks step 1 as complete, then forces step 3 to the zx_wancheng icon. This overrides the
        // zx_cuo icon or the number that processing set, which is why completed must run after it.
        findViewById<View>(R.id.handle_progress_layout).run {
            findViewById<TextView>(R.id.handle_progress_index_1_tv).setBackgroundResource(R.drawable.handle_progress_index_complete)
            findViewById<TextView>(R.id.handle_progress_index_1_tv).setTextColor(R.color.colorWhite.toColor())
            findViewById<TextView>(R.id.handle_progress_1_tv).setTextColor(R.color.colorAccent.toColor())

            findViewById<TextView>(R.id.handle_progress_index_3_tv).invisible()
            findViewById<ImageView>(R.id.handle_progress_index_3_iv).visible()
            findViewById<ImageView>(R.id.handle_progress_index_3_iv).setImageResource(R.drawable.zx_wancheng)
            // Step 4's label gets the accent colour that submitted already set earlier in the same
            // pass.
            findViewById<TextView>(R.id.handle_progress_4_tv).setTextColor(R.color.colorAccent.toColor())
        }
    }
}
