package com.melvitia.smartyc.gz.news.bean

/**
 * 新闻列表请求实体类
 */
data class NewsRequest(
    var type:       String? = null,//新闻类型
    var startIndex: Int, //起始位置
    var pageSize:   Int = 20, //每页条数
    var isRecommend: String? = null //是否推荐
)
