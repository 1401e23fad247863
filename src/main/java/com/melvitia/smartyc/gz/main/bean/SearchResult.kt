/*
 * Groups search hits into nullable news, service and business lists; any unset list stays null.
 */
package com.melvitia.smartyc.gz.main.bean

import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.zw.main.bean.Business

data class SearchResult(var newsList:List<News>? = null,
                        var servicesList:List<Service>? = null,
                        var businessList:List<Business>? = null)
