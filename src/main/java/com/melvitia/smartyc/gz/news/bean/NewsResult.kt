package com.melvitia.smartyc.gz.news.bean

/**
 * 新闻结果
 */
data class NewsResult(
    var pageSize: Int? = null,
    var items: MutableList<News>? = null
)
