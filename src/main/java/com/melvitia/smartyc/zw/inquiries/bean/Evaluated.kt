/*
 * Evaluation data with a progress id, speed and service star ratings and a memo, all nullable.
 */
package com.melvitia.smartyc.zw.inquiries.bean

data class Evaluated(var userBusinessProgressId: String? =null,
                var speedStar: Int?  = null,
                var serviceStar: Int?  = null,
                var memo: String?  = null) {
}
