/*
 * Sends a rating for a business. evaluated packs the business id, both star counts and the memo
 * into an Evaluated and hands it to the repository, which reports the outcome through
 * evaluatedData.
 */
package com.melvitia.smartyc.zw.inquiries.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.inquiries.bean.Evaluated
import com.melvitia.smartyc.zw.inquiries.repository.IEvaluatedRepository

/**
 * 评价view model
 */
class EvaluatedViewModel(private val repository: IEvaluatedRepository) : RepositoryViewModel<IEvaluatedRepository>(repository) {

    val evaluatedData: StatusLiveData<Any> by lazy { StatusLiveData<Any>() }

    fun evaluated(businessId: String, speedStar: Int, serviceStar: Int, memo: String) {
        val evaluated = Evaluated(businessId, speedStar, serviceStar, memo)
        repository.evaluated(evaluated, evaluatedData)
    }
}
