/*
 * Declares the Retrofit endpoints of the government-services module: home content, the message
 * board, business listings and details, service evaluation, IM token and queue lookup, videos and
 * real-name verification. Every method returns an RxJava Observable of YcResult wrapping the
 * payload, with Any where no typed payload is read. Paths are relative, so they resolve against
 * the base URL of the Retrofit instance that creates this interface. No request is sent until the
 * Observable is subscribed.
 */
package com.melvitia.smartyc.zw.http

import com.melvitia.smartyc.corelib.http.YcResult
import com.melvitia.smartyc.zw.encourager_dislike.PingjiaRequest
import com.melvitia.smartyc.zw.inquiries.bean.Evaluated
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails
import com.melvitia.smartyc.zw.main.bean.BusinessRequest
import com.melvitia.smartyc.zw.main.bean.Government
import com.melvitia.smartyc.zw.main.bean.HomeData
import com.melvitia.smartyc.zw.main.bean.IMtokenANDaccid
import com.melvitia.smartyc.zw.main.bean.LineupRequest
import com.melvitia.smartyc.zw.main.bean.NiceNameRequest
import com.melvitia.smartyc.zw.main.bean.PaiduiData
import com.melvitia.smartyc.zw.message_board.data.Comment
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest
import com.melvitia.smartyc.zw.message_board.data.FabuTucaoRequest
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageList
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageRequest
import com.melvitia.smartyc.zw.message_board.data.TucaoPinglunRequest
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.videoNow.VideoData
import com.melvitia.smartyc.zw.web.Verified

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ZwApi {

    // 首页
    @GET("api/home/{code}.json")
    fun getHomeItem(@Path("code") code: String): Observable<YcResult<HomeData>>

    //留言点赞
    @POST("api/gz/forum/thumbsUp.json")
    fun dianzan(@Body request: DianzanRequest): Observable<YcResult<Any>>

    //留言评论
    @POST("api/gz/forum/comment.json")
    fun tucaoPinglun(@Body request: TucaoPinglunRequest): Observable<YcResult<Comment>>

    //发布留言
    @POST("api/gz/forum/publish.json")
    fun fabuTucao(@Body request: FabuTucaoRequest): Observable<YcResult<Any>>

    //留言板数据
    @POST("api/gz/forum/noteList.json")
    fun getTucaoMessageList(@Body request: TucaoMessageRequest): Observable<YcResult<TucaoMessageList>>

    //政务列表
    @POST("api/free/business/getBusinesslist")
    fun getBusinessList(@Body businessRequest: BusinessRequest): Observable<YcResult<List<Government>>>

    // 服务评价
    @POST("api/gz/user/evaluate")
    fun evaluate(@Body evaluated: Evaluated): Observable<YcResult<Any>>

    //刷新IM-token和accid
    @POST("api/im/user/token/refresh.json")
    fun getIMTokenAndAccid(): Observable<YcResult<IMtokenANDaccid>>

    //查询排队信息
    @POST("api/im/chatroom/findAvailableRoom.json")
    fun getPainduiInfo(@Body request: LineupRequest): Observable<YcResult<PaiduiData>>

    //修改显示昵称
    @POST("api/im/user/info/update.json")
    fun nickName(@Body request: NiceNameRequest): Observable<YcResult<Any>>

    //评价
    @POST("api/gov/comment/submit")
    fun pingjia(@Body request: PingjiaRequest): Observable<YcResult<Any>>

    //获取视频数据
    @GET("api/video/all")
    fun getVideo(): Observable<YcResult<List<VideoData>>>

    // 获取我的业务列表
    @GET("api/gz/user/myBusinessList/{status}")
    fun getHandList(@Path("status") status: String): Observable<YcResult<List<Handle>>>

    // 获取业务详情
    @GET("api/gz/user/business/detail/{businessId}")
    fun getHandleDetails(@Path("businessId") businessId: String): Observable<YcResult<HandleDetails>>

    // 用户实名认证
    @POST("api/ocr/mine")
    fun userVerified(@Body userVerifiedRequest: UserVerifiedRequest): Observable<YcResult<Any>>

    /**
     *  获取实名信息
     *
     */
    @GET("api/ocr/ocrhtjcsmrz")
    fun verified(@Query("idCard") idCard: String,
                 @Query("idName") idName: String,
                 @Query("userItemId") userItemId: String?,
                 @Query("busProId") busProId: String?): Observable<YcResult<Verified>>

    /**
     *  提交姓名和身份证号
     *
     */
    @GET("api/ocr/input")
    fun verifiedInput(@Query("name") name: String,
                      @Query("idCard") idCard: String,
                      @Query("userItemId") userItemId: String?,
                      @Query("busProId") busProId: String?): Observable<YcResult<Verified>>

    /**
     *  更新实名信息
     *
     */
    @POST("api/ocr/update")
    fun verifiedUpdate(@Body verified: Verified): Observable<YcResult<Any>>

}
