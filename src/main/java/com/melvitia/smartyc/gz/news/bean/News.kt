package com.melvitia.smartyc.gz.news.bean

/**
 * 新闻实体类
 */
data class News(
    var id:      Int? = null,//新闻ID
    var title:         String? = null,//新闻标题
    var sourse:    String? = null,//新闻来源
    var type:         String? = null,//新闻类型
    var status:       String? = null,//新闻状态
    var bespokeTime:      Long? = null,//预约时间
    var isRecommend:        String? = null,//是否推荐
    var isSetTop:     String? = null,//是否置顶
    var label:        String? = null,//新闻标签
    var isComment:   String? = null,//是否允许评论
    var browseNum:   String? = null,//浏览数
    var giveUpNum:   String? = null,//点赞数
    var commentNum:  String? = null,//评论数
    var createdTime:    Long?= null,//创建时间
    var createdBy:    String? = null,//创建人
    var updateTime:     Long? = null,//更新时间
    var updateBy:     String? = null,//更新人
    var content:      String? = null,//新闻内容
    var newsImg:      String? = null//新闻图片
)
