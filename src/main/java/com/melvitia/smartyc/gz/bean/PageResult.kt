/*
 * Holds one page of rows with counts and navigation flags; every property has a default, so rows
 * stays null unless set.
 */
package com.melvitia.smartyc.gz.bean

data class PageResult<T>(
    var pageNo: Int = 1,
    var perPageSize: Int = 20,
    var total: Int = 1,
    var pageSize: Int = 20,
    var rows: List<T>? = null,
    var hasPrevious: Boolean = false,
    var hasNext: Boolean = false,
    var nextPage: Int = 1,
    var previousPage: Int = 1
)
