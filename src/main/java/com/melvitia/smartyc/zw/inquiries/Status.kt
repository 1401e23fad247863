/*
 * Maps business status codes to display text and color for the inquiries screens. The codes are
 * plain strings compared by value. The LOG_ values reuse "01" to "03" with a separate meaning, so
 * the two sets must not be mixed.
 */
package com.melvitia.smartyc.zw.inquiries

import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.number.toColor
import com.melvitia.smartyc.zw.R

// 业务状态码
@JvmField
val TO_BE_SUBMITTED = "01"

@JvmField
val TO_BE_REVIEW = "02"

@JvmField
val PROCESSING = "03"

@JvmField
val BE_EVALUATED = "04"

@JvmField
val TURN_DOWN = "05"

@JvmField
val COMPLETED = "06"

@JvmField
val ALL = "all"

// 01：有待办事项
@JvmField
val LOG_ASSIGNED = "01"

// 02：有驳回内容
@JvmField
val LOG_TURN_DOWN = "02"

// 03：有通过内容
@JvmField
val LOG_PASSED = "03"

/**
 * Unknown codes are shown as they are, and null becomes empty text; "02" and "03" both read as
 * processing.
 */
fun String?.getStatus(): String {

    return when (this) {
        TO_BE_SUBMITTED -> App.context.getString(R.string.to_be_submitted)
        TO_BE_REVIEW -> App.context.getString(R.string.processing)
        PROCESSING -> App.context.getString(R.string.processing)
        BE_EVALUATED -> App.context.getString(R.string.be_evaluated)
        TURN_DOWN -> App.context.getString(R.string.turn_down)
        COMPLETED -> App.context.getString(R.string.completed)
        else -> this ?: ""
    }
}

/**
 * Only "01" (light orange) and "05" (orange) stand out; every other code, including null, gets the
 * accent color.
 */
fun String?.getStatusColor(): Int {

    return when (this) {
        TO_BE_SUBMITTED -> toColor(R.color.colorLightOrange)
        TO_BE_REVIEW -> toColor(R.color.colorAccent)
        PROCESSING -> toColor(R.color.colorAccent)
        BE_EVALUATED -> toColor(R.color.colorAccent)
        TURN_DOWN -> toColor(R.color.colorOrange)
        COMPLETED -> toColor(R.color.colorAccent)
        else -> toColor(R.color.colorAccent)
    }
}
