/*
 * Renders a chat list of IMdata messages in a RecyclerView, one row per entry. Every row inflates
 * the same layout, which holds a container for each message kind. onBindViewHolder picks the kind
 * from msgComeFrom, shows that container and hides the rest, because a recycled row may still show
 * another kind. Rows that take input keep their state on the IMdata entry itself: input and isSign
 * are written here, while isSubmit, impPath and isShimingRenzheng are only read. Click and rating
 * handlers get the row view, the adapter and the entry through Ref.ObjectRef holders made by ref.
 * Upload rows also need the adapter's context to be a VideoAndIMActivity.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.vedioservice.data.IMdata

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import fendeto.atputian.com.zhengwu.utils.ScanUtil

/**
 * Both constructor values are mutable and nullable. list is held by reference and never copied, so
 * the count and the rows follow whatever list it points to when RecyclerView asks. context
 * inflates rows and builds scanUtil, and for upload rows it is cast to VideoAndIMActivity.
 */
class IMadapter(var list: List<IMdata>?, var context: Context?) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Created on the first bind of an IMGSHANGCHUAN row and reused afterwards. Only that branch
     * reads it, to size the uploaded photo.
     */
    var scanUtil: ScanUtil? = null
    /**
     * msgComeFrom:
     * 0：客服消息（文字）
     * 1：用户消息（文字）
     * 2：客服提示
     * 3：客服时间展示
     * 4：用户上传的图片
     * 5：新回复HTML
     * 6：自定义控件1
     * 7：自定义控件2-订单评价
     * 8：客服返回的图片
     * 9：客服自定义展示-上传资料页（文字+按钮）
     * 10：客服自定义电子签名
     * 11：客服自定义实名认证
     * 12：客服文件预览
     */
    var currentItem: IMdata? = null

    var currentDianziqianmingID: String? = null
    var currentIMdata: IMdata? = null
    /**
     * 获取Item总数
     */
    override fun getItemCount(): Int {
        // list must be non-null by the time RecyclerView asks, because the !! throws
        // NullPointerException for a null list. An empty list gives 0, so no row is bound.
        return list!!.size
    }

    /**
     * 创建Item视图
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every view type inflates the same layout, because getItemViewType is not overridden
        // here, so any holder can end up showing any message kind. Passing parent with
        // attachToRoot false lets the row take its layout params from parent while RecyclerView
        // does the attaching.
        val view = LayoutInflater.from(context).inflate(R.layout.im_message_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Swaps the reference and asks for a full rebind of the visible rows. Values typed or chosen
     * in rows live on the IMdata entries, so they carry over only if the new list holds the same
     * entry objects.
     */
    fun update(list: List<IMdata>?) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * 将list中的数据显示到Item视图中
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Guards the null and empty cases so the !! and the index below are not reached. With a
        // non-empty list, position comes from RecyclerView and lies in 0 until size.
        if (list == null || list!!.size == 0) return
        // The handlers set up below capture this entry and write into it, so edits land on the
        // list's own object and not on state held by the row view.
        var item = list!![position]
        run {

            // Inside apply the row view is the receiver. findViewById searches this row, and a
            // bare this means the view, which is why the adapter is passed as this@IMadapter.
            holder.itemView.apply {
                // Every branch, the else branch included, gives all thirteen containers (tv_title,
                // tv_time and eleven RelativeLayouts) an explicit visibility. For example, a row
                // last used for a rating form and now bound to a user text message ends with only
                // rl_yonghu visible and rl_zidingyi_pingjia hidden.
                when (item.msgComeFrom) {
                    IMdata.KEFU//客服，文字
                        -> {

                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_kefu).setText(item.msgContent)
                }
                    IMdata.YONGHU//用户，文字
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_yonghu).setText(item.msgContent)
                }
                    // tv_title is both the container and the text view here, so this branch shows
                    // it and fills it with msgContent.
                    IMdata.TITLE//客服提示
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_title).setText(item.msgContent)
                }
                    // Same pattern as the title branch, with tv_time as both container and text
                    // view.
                    IMdata.TIME//客服时间展示
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).setText(item.msgContent)
                }
                    // User photo row: only rl_yonghu_zhaopian is shown, and the image comes from a
                    // local file.
                    IMdata.IMG//用户，图片
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    // msgContent is read as a local file path, and the !! throws if it is null.
                    // override(800, 600) makes Glide decode to that pixel size instead of the
                    // file's full size, which bounds memory for large photos.
                    GlideApp.with(holder.itemView.context)
                            .load(File(item.msgContent!!))
                            .override(800, 600)
                            .into(findViewById<ImageView>(R.id.iv_yonghu_zhaopian))
                }
                    IMdata.HTML//自定义HTML显示
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    // msgContent is assigned as a plain string. This method does no markup
                    // conversion before setting it.
                    findViewById<TextView>(R.id.tv_kefu_zidingyi_html).text = item.msgContent
                }
                    IMdata.ZIDINGYI_INPUT//自定义控件1
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    // A submitted entry shows the done label and a disabled field, so after a
                    // rebind the answer can no longer be edited. An unsubmitted entry shows the
                    // commit button and an enabled field. isSubmit is only read in this class.
                    if (item.isSubmit) {
                        findViewById<TextView>(R.id.tv_im_commit).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_im_commit_ok).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.et_im_input).setEnabled(false)
                    } else {
                        findViewById<TextView>(R.id.tv_im_commit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_im_commit_ok).visibility = View.GONE
                        findViewById<EditText>(R.id.et_im_input).setEnabled(true)
                    }

                    // The prompt goes into the hint, so it shows only while the field is empty.
                    // The user's own text lives in item.input.
                    findViewById<EditText>(R.id.et_im_input).setHint(item.msgContent)


                    // The tag holds the watcher added on this view's previous bind, and it must be
                    // removed before the setText below. Otherwise setText would fire the old
                    // watcher, which still points at the old entry. For example, if the view
                    // showed entry A and is rebound to entry B with input "yes", leaving A's
                    // watcher in place would set A.input to "yes".
                    if (findViewById<EditText>(R.id.et_im_input).tag is TextWatcher) {
                        findViewById<EditText>(R.id.et_im_input).removeTextChangedListener(findViewById<EditText>(R.id.et_im_input).getTag() as TextWatcher?)
                    }
                    // Filling the field before adding the new watcher keeps this restore from
                    // counting as a user edit.
                    findViewById<EditText>(R.id.et_im_input).setText(item.input)
                    var tw = object : TextWatcher {
                        // Only afterTextChanged does any work. The TextWatcher interface requires
                        // these two empty callbacks.
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                        }

                        // Keeps item.input equal to the field's text after every change, so the
                        // text survives the row scrolling away. An empty field stores an empty
                        // string rather than null.
                        override fun afterTextChanged(s: Editable) {
                            if (TextUtils.isEmpty(s)) {
                                item.input = ""
                            } else {
                                item.input = s.toString()
                            }
                        }
                    }
                    findViewById<EditText>(R.id.et_im_input).addTextChangedListener(tw)
                    // Stored on the view so that the next bind of this EditText can find this
                    // watcher and remove it.
                    findViewById<EditText>(R.id.et_im_input).setTag(tw)

                    // Sends the typed text as the type-102 answer and marks the item submitted.
                    findViewById<TextView>(R.id.tv_im_commit).setOnClickListener(SubmitInputClickListener(this, this@IMadapter, ref(item)))
                }
                    // Rating row: four bars and a commit action. The scores travel in holders
                    // rather than in the entry.
                    IMdata.PINGJIA//自定义控件2，订单评价
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    // These four scores start at what their bars show on every bind (5 from the
                    // layout) and change through the rating listeners.
                    val kefutaiduPingjia = ref(findViewById<RatingBar>(R.id.rb_kefutaidu).rating.toInt())
                    // toInt truncates, so a bar showing 3.5 stars starts its score at 3.
                    val fuwuzhiliang = ref(findViewById<RatingBar>(R.id.rb_fuwuzhiliang).rating.toInt())
                    val banlisudu = ref(findViewById<RatingBar>(R.id.rb_banlisudu).rating.toInt())
                    val pingtaifuwu = ref(findViewById<RatingBar>(R.id.rb_pingtaifuwu).rating.toInt())

                    // Each bar gets its own holder, and the same four holders go to
                    // RatingSubmitConsumer, so a value a listener stores in element is the value
                    // the submit step can read. setOnRatingBarChangeListener replaces the listener
                    // from the previous bind, so a recycled bar updates only this bind's holders.
                    findViewById<RatingBar>(R.id.rb_kefutaidu).setOnRatingBarChangeListener(AttitudeRatingListener(kefutaiduPingjia))
                    findViewById<RatingBar>(R.id.rb_fuwuzhiliang).setOnRatingBarChangeListener(ServiceQualityRatingListener(fuwuzhiliang))
                    findViewById<RatingBar>(R.id.rb_banlisudu).setOnRatingBarChangeListener(HandlingSpeedRatingListener(banlisudu))
                    findViewById<RatingBar>(R.id.rb_pingtaifuwu).setOnRatingBarChangeListener(PlatformServiceRatingListener(pingtaifuwu))


                    // throttleFirst passes the first tap and drops any further taps within one
                    // second. This limits duplicate submissions from a double tap. The scores and
                    // the comment go out as the type-101 rating.
                    RxView.clicks(findViewById<TextView>(R.id.tv_pingjia_commit)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RatingSubmitConsumer(this, kefutaiduPingjia, fuwuzhiliang, banlisudu, pingtaifuwu))
                }
                    // Unlike the user photo branch, msgContent goes to Glide as given rather than
                    // wrapped in File. It is loaded as whatever string model Glide accepts, such
                    // as a URL, at the same 800 by 600 target size.
                    IMdata.IMGKEFU//客服图片
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                    GlideApp.with(holder.itemView.context)
                            .load(item.msgContent)
                            .override(800, 600)
                            .into(findViewById<ImageView>(R.id.iv_kefu_zhaopian))
                }
                    // Upload row. It shows either a prompt with camera and album buttons or the
                    // uploaded photo, chosen by whether impPath has text.
                    IMdata.IMGSHANGCHUAN//用户上传自定义展示
                        -> {
                    // Built once per adapter with its context and kept in scanUtil for later
                    // upload rows.
                    if (scanUtil == null) {
                        scanUtil = ScanUtil(context)
                    }
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE

                    // This cast throws ClassCastException if the adapter's context is not a
                    // VideoAndIMActivity, and it also throws when context is null. Every upload
                    // row therefore needs the adapter built with that activity.
                    var act = context as VideoAndIMActivity

                    // An empty or null impPath means there is no photo yet: the prompt from
                    // msgContent and the upload buttons are shown, and the image and the done
                    // label are hidden. Any other impPath flips all four views, so the image and
                    // the done label are shown and the prompt and buttons are hidden.
                    if (TextUtils.isEmpty(item.impPath)) {
                        findViewById<RelativeLayout>(R.id.rl_shangchuan_nor).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_shangchuan_tips).setText(item.msgContent)


                        findViewById<ImageView>(R.id.iv_shangchuanzhaopian).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_shangchuanziliao).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_kefu_shangchuanziliao_ok).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_shangchuan_nor).visibility = View.GONE
                        // The two values from scanUtil.dip2px cap the ImageView and are also
                        // passed to Glide as the target size. The bitmap is therefore decoded for
                        // those bounds rather than at the file's own size.
                        val maxWidth = scanUtil!!.dip2px(200f)
                        val maxHeiht = scanUtil!!.dip2px(500f)
                        findViewById<ImageView>(R.id.iv_shangchuanzhaopian).setMaxWidth(maxWidth)
                        findViewById<ImageView>(R.id.iv_shangchuanzhaopian).setMaxHeight(maxHeiht)

                        findViewById<ImageView>(R.id.iv_shangchuanzhaopian).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_shangchuanziliao).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_kefu_shangchuanziliao_ok).visibility = View.VISIBLE

                        // Glide is bound to the activity here, so the request follows that
                        // activity's lifecycle.
                        GlideApp.with(act)
                                .load(File(item.impPath))
                                .override(maxWidth, maxHeiht)
                                .into(findViewById<ImageView>(R.id.iv_shangchuanzhaopian))
                    }


                    // The photo replaces this row's image and goes out named by the item's id.
                    findViewById<TextView>(R.id.tv_paozhaoshangchuan).setOnClickListener(PaizhaoPhotoClickListener(ref(act), this@IMadapter, ref(item)))

                    // The album button gets the same activity, adapter and entry holders as the
                    // camera button.
                    findViewById<TextView>(R.id.tv_xiangceshangchuan).setOnClickListener(XingcePhotoClickListener(ref(act), this@IMadapter, ref(item)))
                }
                    // Signature row: msgContent is the name, with an optional file label and
                    // either a sign button or a signed label.
                    IMdata.DIANZIQIANMING//电子签名
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE


                    findViewById<TextView>(R.id.tv_kefu_dianziqianming_name).setText(item.msgContent)
                    // The file label is written only when busiName has text. For busiName
                    // "contract" it reads "contract.pdf".
                    if (!TextUtils.isEmpty(item.busiName)) {
                        findViewById<TextView>(R.id.tv_kefu_dianziqianming_content).setText(item.busiName + ".pdf")
                    }
                    //检查标志，弹出对应的布局显示
                    var isSigned = item.isSign
                    // isSign decides which one of the sign button and the signed label is visible.
                    // The click handler below also sets it to true.
                    if (isSigned) {
                        findViewById<TextView>(R.id.tv_kefu_dianziqianming).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_kefu_dianziqianming_ok).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_kefu_dianziqianming).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_kefu_dianziqianming_ok).visibility = View.GONE
                    }

                    // The click flips the row to its signed state and sets isSign before opening
                    // the signing page. A later rebind then shows the signed state whatever the
                    // signing page does. The one-second throttle drops repeated taps.
                    RxView.clicks(findViewById<TextView>(R.id.tv_kefu_dianziqianming)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                findViewById<TextView>(R.id.tv_kefu_dianziqianming).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_kefu_dianziqianming_ok).visibility = View.VISIBLE

                                item.isSign = true

                                //实现电子签名
                                SignOpenUrlConsumer<Any>(this@IMadapter, ref(item), this).accept(it)

                            })

                }
                    // Real-name row: msgContent is the name, followed by either a verify button or
                    // a verified label.
                    IMdata.SHIMINGRENZHENG//客服自定义实名认证
                        -> {
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE

                    // The underlined button text below is set on every bind, whichever state the
                    // entry is in.
                    findViewById<TextView>(R.id.tv_kefu_shimingrenzheng_name).setText(item.msgContent)

                    //是否实名，控制是否显示  已实名认证  或者 实名认证按钮
                    if (item.isShimingRenzheng) {
                        // isShimingRenzheng is only read here. A verified entry shows the done
                        // label and hides the button; an unverified entry does the reverse.
                        findViewById<TextView>(R.id.tv_kefu_shimingrenzheng_ok).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_kefu_shimingrenzheng).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_kefu_shimingrenzheng_ok).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_kefu_shimingrenzheng).visibility = View.VISIBLE
                    }

                    // underline returns a SpannableString, so the button text keeps its underline
                    // span.
                    findViewById<TextView>(R.id.tv_kefu_shimingrenzheng).setText(this@IMadapter.underline("实名认证"))
                    // The handler gets the row view, the adapter and a holder for this entry.
                    // Repeated taps within one second are dropped by throttleFirst.
                    RxView.clicks(findViewById<TextView>(R.id.tv_kefu_shimingrenzheng)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                            //调起实名认证界面
                            .subscribe(VerifyRealNameConsumer(this@IMadapter, ref(item), this))
                }
                    // Preview row: msgContent is shown as a file name, and a tap hands the entry
                    // to OpenUrlConsumer.
                    IMdata.YULAN -> {
                        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.VISIBLE

                        // msgContent must be non-null here, because the !! throws
                        // NullPointerException otherwise.
                        var fileName = this@IMadapter.underline(item.msgContent!!)

                        // The label is the file name plus ".pdf". For msgContent "guide" it reads
                        // "guide.pdf".
                        findViewById<TextView>(R.id.tv_kefu_yulan).setText("$fileName.pdf")
                            // Logs the entry's url at debug level on each bind of a preview row.
                            Log.d("imadater:", "URL:" + item.url)

                        // A tap opens item.url in the web page. Repeated taps within one second are
                        // dropped.
                        RxView.clicks(findViewById<TextView>(R.id.tv_kefu_yulan)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(OpenUrlConsumer(this@IMadapter, ref(item), this))
                    }
                    else//默认的隐藏
                        -> {
                    // For an unknown msgComeFrom value, every container is hidden. A recycled row
                    // then shows nothing instead of its previous content.
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_yonghu_zhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_html).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_1).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zidingyi_pingjia).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_shangchuanzhaopian).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_dianziqianming).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_shimingrenzheng).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kefu_yulan).visibility = View.GONE
                }
                }
            }
        }
    }

    /**
     * Wraps a value in a mutable holder whose element field starts as value. Handlers that receive
     * the same holder share one element, so a write by one is visible to the others. Each call
     * makes a new holder, so separate calls never share state.
     */
    private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

    //type:文字底部加下划线
    fun underline(content: String): CharSequence {
        // The local val shadows the parameter, so from here on content is the SpannableString
        // built from the input, and its length equals the input's. The span runs from 0 to that
        // length, for example [0, 4) for a four-character word, so the whole text is underlined.
        // An empty input gives the span [0, 0).
        val content = SpannableString(content)
        content.setSpan(UnderlineSpan(), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return content
    }
}
