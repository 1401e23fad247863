package com.melvitia.smartyc.gz.bean

/**
 * 查询列表数据参数
 */
data class PageRequest<T>(var pageNo: Int, var t: T, var perPageSize: Int = 20)
