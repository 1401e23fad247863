package com.melvitia.smartyc.gz.news.bean

/**
 * 新闻分类
 */
data class NewsType(
    var id:   String? = null,
    var name: String? = null
)
