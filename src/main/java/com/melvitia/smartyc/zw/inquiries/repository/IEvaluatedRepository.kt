/*
 * Declares the evaluation submit operation, whose result goes to the passed StatusLiveData rather
 * than a return value.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.inquiries.bean.Evaluated

interface IEvaluatedRepository : IRepository {
    fun evaluated(evaluated: Evaluated, evaluatedData: StatusLiveData<Any>)
}
