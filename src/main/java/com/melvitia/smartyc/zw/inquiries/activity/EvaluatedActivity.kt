/*
 * Lets the user rate a business with two rating bars and a written comment, then submits the
 * rating through EvaluatedViewModel. onCreate throttles and validates clicks on the submit button.
 * evaluated() attaches one observer to the view model's LiveData and then triggers the request.
 * The observer closes the screen on a non-null result and otherwise shows an error dialog. The
 * business id must arrive in the intent under BUSINESS_ID_KAY.
 */
package com.melvitia.smartyc.zw.inquiries.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.model.EvaluatedViewModel
import com.melvitia.smartyc.zw.inquiries.repository.EvaluatedRepository
import com.melvitia.smartyc.zw.inquiries.repository.IEvaluatedRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_handle_evaluated.*

/**
 *  政务服务 服务评价
 *
 */
class EvaluatedActivity : BaseActivity() {

    // The factory hands EvaluatedRepository to the view model as its IEvaluatedRepository; lazy
    // defers creation until first use inside the running activity.
    private val evaluatedViewModel by lazy {

        ViewModelProviders.of(this, RepositoryModelFactory(IEvaluatedRepository::class.java, EvaluatedRepository()))
                .get(EvaluatedViewModel::class.java)
    }

    private val businessId by lazy {

        // Null if the launching intent lacks the extra; it is passed on unchecked.
        intent.getStringExtra(BUSINESS_ID_KAY)
    }

    companion object {

        const val BUSINESS_ID_KAY = "business_id_kay"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_handle_evaluated)

        title = "服务评价"

        // throttleFirst lets the first click through and drops the rest for one second, so a
        // double tap cannot submit twice. It emits on a computation thread, so observeOn returns
        // to the main thread before views and dialogs are touched.
        val observable = RxView.clicks(confirm_submit_button).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    var result = true

                    if (findViewById<EditText>(R.id.evaluated_content_et).text.isNullOrEmpty()) {
                        "请输入评价".errorDialog(this)
                        result = false
                    }
                    result
                }
        observable.subscribe({

            if (it) {
                evaluated()
            }
        }, {
            it.printStackTrace()
        })
    }

    private fun evaluated() {

        // Prevents each repeated submit from adding another observer, which would show the toast
        // and call finish more than once.
        if (!evaluatedViewModel.evaluatedData.hasActiveObservers()) {

            evaluatedViewModel.evaluatedData.observe(this,
                    object : ProgressStatusObserver<Any>() {
                        override fun onChanged(t: Any?) {

                            if (t != null) {

                                "评价成功".successToast()

                                finish()

                            } else {

                                "评价失败".errorDialog(this@EvaluatedActivity)
                            }
                        }
                    })
        }

        // Ratings are truncated to Int, so 3.5 stars sends 3.
        evaluatedViewModel.evaluated(businessId,
                evaluated_layout.findViewById<RatingBar>(R.id.processing_speed_rb).rating.toInt(),
                evaluated_layout.findViewById<RatingBar>(R.id.platform_services_rb).rating.toInt(),
                findViewById<EditText>(R.id.evaluated_content_et).text.toString())
    }
}
