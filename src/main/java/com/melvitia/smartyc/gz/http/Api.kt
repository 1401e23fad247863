/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface whose implementation
 * Retrofit generates at runtime from the annotations. Every method returns an RxJava Observable of
 * YcResult wrapping the typed payload, or Any where the caller only needs the outcome. Most
 * endpoints are POSTs that serialize a single request object as the JSON body. The keyword search,
 * message list and weather calls are GETs that put their arguments in the query string or the path
 * instead. Relative paths resolve against the base URL configured on the Retrofit instance, while
 * orderpay takes a full address through @Url and so bypasses that base.
 */
package com.melvitia.smartyc.gz.http

import com.melvitia.smartyc.corelib.PAGE_SIZE
import com.melvitia.smartyc.corelib.http.YcResult
import com.melvitia.smartyc.gz.bean.PageResult
import com.melvitia.smartyc.gz.login.bean.BooleanResult
import com.melvitia.smartyc.gz.login.bean.ForgetRequest
import com.melvitia.smartyc.gz.login.bean.ForgetResult
import com.melvitia.smartyc.gz.login.bean.LoginRequest
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.bean.RegisterRequest
import com.melvitia.smartyc.gz.login.bean.RegisterResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyResult
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginResult
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.bean.KeyWord
import com.melvitia.smartyc.gz.main.bean.LazyResult
import com.melvitia.smartyc.gz.main.bean.SearchResult
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.main.bean.ServiceResult
import com.melvitia.smartyc.gz.main.bean.Weather
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.bean.ReadMessageRequest
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.bean.NewsType
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentRequest
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentResult
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentRequest
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentResult
import com.melvitia.smartyc.gz.payment.bean.PayRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderResult
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentRequest
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentResult
import com.melvitia.smartyc.gz.payment.bean.WaterFeeArrearage
import com.melvitia.smartyc.gz.payment.bean.WaterFeeUserRequest
import com.melvitia.smartyc.gz.payment.bean.WaterFeeUserResult
import com.melvitia.smartyc.gz.payment.bean.WxPayResult
import com.melvitia.smartyc.gz.personal.bean.BindingThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoResult
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordResult
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.bean.OrderDetailsRequest
import com.melvitia.smartyc.gz.personal.bean.RemoveThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginResult
import com.melvitia.smartyc.gz.service.bean.ServiceRequest
import com.melvitia.smartyc.gz.service.bean.ServiceSearchRequest
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import com.melvitia.smartyc.gz.update.bean.UpdateInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Calling a method only builds the Observable; the request is sent when it is subscribed, and each
 * subscription issues its own request. Kotlin default arguments (the empty Order for getOrderList,
 * PAGE_SIZE for getMessageList and the address for orderpay) are filled in at the Kotlin call
 * site, so Java callers must supply them. mobilePayment and flowPayment post to the same path and
 * differ only in body and result types. orderpay sends body and total_fee as query parameters on a
 * POST that has no request body.
 */
interface Api {
    /**
     * 首页数据
     *
     * 返回 首页模块
     */
    @POST("api/free/services/getServices")
    fun getServices(): Observable<YcResult<ServiceResult>>

    /**
     * 获取搜索页关键词
     * 返回 List<关键词 >
     */
    @POST("api/free/services/getKeyWords")
    fun getKeyWords(): Observable<YcResult<List<KeyWord>>>

    /**
     * 按关键词搜索
     * 返回 搜索结果
     */
    @GET("api/home/searchByKeyWords")
    fun searchByKeyWords(@Query("keyWords") keyWords: String): Observable<YcResult<SearchResult>>

    /**
     * 广告栏获取接口
     * 返回 广告集合 result
     */
    @POST("api/free/gz/advertisement/list.json")
    fun getAdList(@Body adRequest: AdRequest): Observable<YcResult<AdResult>>

    /**
     * 获取要闻类型
     * 返回 List<要闻类型 >
     */
    @POST("api/free/news/getNewsType")
    fun getNewsType(): Observable<YcResult<List<NewsType>>>

    /**
     * 获取要闻列表
     * 返回 要闻列表
     */
    @POST("api/free/news/list")
    fun getNewsList(@Body newsRequest: NewsRequest): Observable<YcResult<NewsResult>>

    /**
     * 按关键词获取服务
     * 返回:List<服务 >
     */
    @POST("api/free/services/getServicesByKeyWord")
    fun getServicesByKeyWord(@Body serviceSearchRequest: ServiceSearchRequest): Observable<YcResult<List<Service>>>

    /**
     *获取 lanrenfu 登录信息
     */
    @POST("api/lanrenfu/loginInfo")
    fun getLazyInfo(): Observable<YcResult<LazyResult>>


    /**
     * 用户注册
     * 返回 注册验证结果
     */
    @POST("api/gz/user/register.json")
    fun register(@Body registerRequest: RegisterRequest): Observable<YcResult<RegisterResult>>

    /**
     * 判断手机号是否注册
     * 返回 是否未注册
     */
    @POST("api/gz/user/isNotRegistered.json")
    fun isNotRegistered(@Body smsRequest: SmsRequest): Observable<YcResult<BooleanResult>>

    /**
     * 重置密码
     * 返回 重置密码结果
     */
    @POST("api/gz/user/forgetPassword.json")
    fun forgetPassword(@Body forgetRequest: ForgetRequest): Observable<YcResult<ForgetResult>>


    /**
     * 用户登录
     * 返回 登录结果
     */
    @POST("api/gz/user/login.json")
    fun userLogin(@Body loginRequest: LoginRequest): Observable<YcResult<LoginResult>>

    /**
     * 发送短信验证码
     */
    @POST("api/sms/send")
    fun sendSms(@Body smsRequest: SmsRequest): Observable<YcResult<Any>>

    /**
     * 三方登录
     * 返回 三方登录结果
     */
    @POST("api/gz/user/thirdAuths.json")
    fun threePartyLogin(@Body threePartyLoginRequest: ThreePartyLoginRequest): Observable<YcResult<ThreePartyLoginResult>>

    /**
     * 三方验证码登录验证
     * 返回 信息认证结果
     */
    @POST("api/gz/user/thirdSMSAuths.json")
    fun verifySMS(@Body smsVerifyRequest: SMSverifyRequest): Observable<YcResult<SMSverifyResult>>

    /**
     * 短信验证码登录
     * 返回 信息认证结果
     */
    @POST("api/gz/user/loginBySMS.json")
    fun verifySMS2Login(@Body smsVerifyRequest: SMSverifyRequest): Observable<YcResult<SMSverifyResult>>

    /**
     * 获取三方登录列表
     * 返回 三方登录列表 结果
     */
    @POST("api/gz/user/thirdAccountList.json")
    fun getThirdAccountList(@Body thirdLoginRequest: ThirdLoginRequest): Observable<YcResult<ThirdLoginResult>>

    /**
     * 我的订单列表
     * 返回 list
     */
    @POST("api/checkOrder")
    fun getOrderList(@Body order: Order = Order()): Observable<YcResult<List<Order>>>

    /**
     * 获取订单详细信息
     * 返回 订单详细信息
     */
    @POST("api/checkorder/detail")
    fun getOrderDetails(@Body orderDetailsRequest: OrderDetailsRequest): Observable<YcResult<Order>>

    /**
     * 获取商家详细信息
     * 返回 商家详细信息
     */
    @POST("api/free/services/getSupplierDetail")
    fun getSupplierDetail(@Body serviceRequest: ServiceRequest): Observable<YcResult<ServiceSupplier>>

    /**
     * 获取商家所有信息
     * 返回 商家所有信息
     */
    @POST("api/free/services/getServicesSuppliers")
    fun getServicesSuppliers(@Body serviceRequest: ServiceRequest): Observable<YcResult<List<ServiceSupplier>>>

    /**
     * 账户欠费查询
     * 返回 账户欠费状态
     */
    @POST("api/free/query/arrearage")
    fun getWaterFeeArrearage(@Body waterFeeUserRequest: WaterFeeUserRequest)
            : Observable<YcResult<WaterFeeArrearage>>

    /**
     * 账户信息查询
     * 返回 账户信息查询结果
     */
    @POST("api/free/query/user")
    fun getWaterFeeUser(@Body waterFeeUserRequest: WaterFeeUserRequest)
            : Observable<YcResult<WaterFeeUserResult>>


    /**
     * 订单保存
     * 返回 PaymentOrderResult
     */
    @POST("api/saveOrder")
    fun saveOrder(@Body paymentOrderRequest: PaymentOrderRequest)
            : Observable<YcResult<PaymentOrderResult>>

    /**
     * 手机话费充值
     * 返回 手机话费充值 Result
     */
    @POST("api/free/verficationPhone")
    fun mobilePayment(@Body mobilePaymentRequest: MobilePaymentRequest)
            : Observable<YcResult<MobilePaymentResult>>

    /**
     * 流量充值
     * 返回 流量充值 Result
     */
    @POST("api/free/verficationPhone")
    fun flowPayment(@Body flowPaymentRequest: FlowPaymentRequest)
            : Observable<YcResult<FlowPaymentResult>>

    /**
     * Q币充值
     * 返回 Q币充值 Result
     */
    @POST("api/free/verficationQQ")
    fun qCoinPayment(@Body qCoinPaymentRequest: QCoinPaymentRequest)
            : Observable<YcResult<QCoinPaymentResult>>

    /**
     * 支付宝支付
     * 返回 支付宝支付 Result
     */
    @POST("api/free/alipay/createOrder")
    fun alipay(@Body payRequest: PayRequest)
    : Observable<YcResult<String>>

    /**
     * 微信支付
     * 返回 微信支付 WxPayResult
     */
    @POST("api/free/tenPay/createOrder")
    fun wxPay(@Body payRequest: PayRequest)
    : Observable<YcResult<WxPayResult>>

    /**
     * 修改个人信息
     * 返回 修改个人信息 ModifyInfoResult
     */
    @POST("api/gz/user/modifyInfo.json")
    fun modifyInfo(@Body modifyInfoRequest: ModifyInfoRequest)
    : Observable<YcResult<ModifyInfoResult>>

    /**
     * 修改密码
     * 返回 修改密码结果
     */
    @POST("api/gz/user/modifyPassword.json")
    fun modifyPassword(@Body modifyPasswordRequest: ModifyPasswordRequest)
            : Observable<YcResult<ModifyPasswordResult>>

    /**
     * 检查版本更新
     * 返回 版本信息
     */
    @POST("api/free/apk/newst")
    fun update(): Observable<YcResult<UpdateInfo>>

    /**
     * 退出登录
     */
    @POST("api/gz/user/logout.json")
    fun logout()
            : Observable<YcResult<Any>>

    /**
     * 三方账号绑定
     */
    @POST("api/gz/user/thirdAuthsByLogin.json")
    fun thirdAuthsByLogin(@Body bindingThirdAccountRequest: BindingThirdAccountRequest)
            : Observable<YcResult<Any>>

    /**
     * 三方账号解绑
     */
    @POST("api/gz/user/removeThirdAccount.json")
    fun removeThirdAccount(@Body removeThirdAccountRequest: RemoveThirdAccountRequest)
            : Observable<YcResult<Any>>

    /**
     * 消息列表
     * 返回 消息列表
     */
    @GET("api/gz/message/query.json")
    fun getMessageList(@Query("pageNo") pageNo: Int, @Query("readState") readState: String, @Query("perPageSize") pageSize: Int = PAGE_SIZE): Observable<YcResult<PageResult<Message>>>

    /**
     * 消息标为已读
     */
    @POST("api/gz/message/read.json")
    fun readMessage(@Body readMessageRequest: ReadMessageRequest): Observable<YcResult<Any>>


    /**
     * 按完整地址创建支付订单
     */
    @POST
    fun orderpay(@Url url: String = "https://pay-server.example:21836/alipay/createOrder",
                 @Query("body") body: String,
                 @Query("total_fee") totalFee: String)
            : Observable<YcResult<String>>

    /**
     * 查询城市天气
     */
    @GET("api/weather/query/{city}")
    fun weather(@Path("city") city: String): Observable<YcResult<Weather>>
}
