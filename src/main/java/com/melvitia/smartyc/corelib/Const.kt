/*
 * Shared constants: service base addresses, paging size, asset paths for agreement pages, integer
 * codes that tell message kinds apart, and web page routes that end in hash-fragment paths.
 */
package com.melvitia.smartyc.corelib

const val TEST_BASE_URL = "http://test.service.example/"
const val TEMP_BASE_URL = "http://temp.service.example/"
const val BASE_URL = "http://api.service.example/"
const val NO_TOKEN_VALUE = "999999999"
/**
 * Number of items requested per page.
 */
const val PAGE_SIZE = 20
const val HTTP_SIGN_KEY="YOUR_HTTP_SIGN_KEY"

const val SERVICE_AGREEMENT="assets/agreement/registration.html"
const val SERVICE_AGREEMENTT_SHOUQUAN="assets/agreement/authorization.html "
const val HP_BASE_URL = "http://203.0.113.10:8080/app-web/rest/api/v1/"

/**
 * Message codes must stay distinct: the two negative values are for login and logout, and the
 * others run from 0 to 10, with PARK_OUT_TIME following the payment codes.
 */
const val MESSAGE_LOGIN = -1

//消息映射标识
const val MESSAGE_IMGSHANGCHUAN = 0
const val MESSAGE_READ_MESSAGE = 1
//物品充值
const val MESSAGE_PAYMENT_ITEM = 2
//物业垫付
const val MESSAGE_PAYMENT = 3

const val MESSAGE_USER_VERIFIED = 4

//吐槽回复无认证
const val MESSAGE_TUCAOMESSAGE_NIMING = 5
//吐槽回复同邻认证
const val MESSAGE_TUCAOMESSAGE_SHIMING = 6
//吐槽无感人工
const val MESSAGE_XIAODUO_RENGONG = 7
//查看搜索引擎搜索内容
const val MESSAGE_TO_SEARCH = 8
//车辆缴费
const val MESSAGE_PAYMENT_CAR_PARK = 9
//登出
const val MESSAGE_LOGIN_OUT = -2
//停车超时
const val PARK_OUT_TIME = 10

//吐槽建议
const val Suggest = "h5/index.html#/tipForComplaint"

//信访反馈
const val Letter_And_ccess = "h5/index.html#/tipForPetition"

//我的资讯
const val MY_Suggest = "h5/index.html#/mySuggestions"

//我的访问
const val MY_Letter_And_ccess = "h5/index.html#/myPetition"

//头条资讯
const val YC_KANDIAN = "h5/index.html#/newsDetal"

const val XIAO_DUO_URL = "https://cvd.xiaoduoai.com/c?src=2119&key=YOUR_XIAODUO_KEY&channel_id=3201"
