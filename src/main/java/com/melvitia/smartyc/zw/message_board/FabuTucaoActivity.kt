/*
 * Screen for writing and publishing a post with optional photos. The intent's title picks the
 * mode: real name or anonymous display, and request type 0 or 1. Picked photos arrive through
 * takeSuccess, which keeps the grid list and fileList in step. Publishing calls fabuTucao1, which
 * first uploads the files if there are any and then passes the returned URLs to fabuTucao2.
 * fabuTucao2 builds the request and watches the view model's data for completion or error. The
 * progress dialog shown at the start is dismissed on each error path and on completion.
 */
package com.melvitia.smartyc.zw.message_board

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.justcode.hxl.photoutil_libary.app.TakePhotoActivity
import com.justcode.hxl.photoutil_libary.model.TImage
import com.justcode.hxl.photoutil_libary.model.TResult
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.http.FileApi
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.widget.LoadingProgressBar
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.data.FabuTucaoRequest
import com.melvitia.smartyc.zw.message_board.itemview.FabuTucaoAdapter
import com.melvitia.smartyc.zw.message_board.model.FabuTucaoModel
import com.melvitia.smartyc.zw.message_board.repository.FabuTucaoRepository
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FabuTucaoActivity : TakePhotoActivity() {
    companion object {
        val titleTag = "title"
    }

    // Renamed getter so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title = "发布实名吐槽"
    /**
     * Holds the picked TImage entries plus, while there is room, a trailing drawable resource id
     * that the adapter shows as the add-picture cell.
     */
    var list: MutableList<Any> = ArrayList()
    var adapter: FabuTucaoAdapter? = null
    var realName by PropertyBySharedPref(default = "")
    /**
     * The default is worked out from realName when the property is first read.
     */
    var hasVerified by PropertyBySharedPref(default = realName.isNotEmpty())
    /**
     * Used as the request's userId and as the suffix of the anonymous name.
     */
    var gzid by PropertyBySharedPref(default = "0")
    /**
     * One compressed file per picked image, in the order picked; these become the upload parts.
     */
    var fileList: MutableList<File> = ArrayList()
    val fabuTucaoViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(FabuTucaoRepository::class.java, FabuTucaoRepository()))
            .get(FabuTucaoModel::class.java)
    }
    val progressDialog by lazy {
        LoadingProgressBar(this)
    }

    var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fabu_tucao)
        handler = Handler()

        title = intent.getStringExtra(FabuTucaoActivity.titleTag)
        findViewById<TextView>(R.id.tv_title).text = title
        // The exact title text decides the mode here and again in fabuTucao2, so both checks must
        // use the same literal.
        if (title == "发布实名吐槽") {
            findViewById<ImageView>(R.id.iv_tucao_yishiming).visible()
            findViewById<TextView>(R.id.tv_tucao_showname).text = "显示真实姓名"
            findViewById<TextView>(R.id.tv_tucao_name).text = realName
        } else {
            findViewById<ImageView>(R.id.iv_tucao_yishiming).gone()
            findViewById<TextView>(R.id.tv_tucao_showname).text = "显示昵称"
            findViewById<TextView>(R.id.tv_tucao_name).text = "匿名"
        }

        // The list starts with only the add-picture placeholder.
        list.add(R.drawable.tucao_fabu_tianjiatupian)
        initListView()
        findViewById<RelativeLayout>(R.id.rl_tucao_guanbi).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_tucao_fabu).setOnClickListener {
            fabuTucao1()
        }
    }

    private fun fabuTucao1() {
        progressDialog.show()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (fileList.size != 0) {
            for (file in fileList) {
                val requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // Each part uses the file's name both as its field name and as its filename.
                builder.addFormDataPart(file.name, file.name, requestFile)
            }
            // Reuse the cached Retrofit service, creating it on first use
            val api = synchronized(FileApiService.retrofitServiceCache) {
                if (FileApiService.retrofitServiceCache[FileApi::class.java.name] == null) {
                    val service = FileApiService.retrofit.create(FileApi::class.java)
                    FileApiService.retrofitServiceCache[FileApi::class.java.name] = service
                    service
                } else {
                    FileApiService.retrofitServiceCache[FileApi::class.java.name] as FileApi
                }
            }
            // The image URLs are collected in the order the server returns them. On error the
            // toast shows and the dialog closes, so fabuTucao2 is never reached.
            api.upload("forum-note", builder.build().parts())
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(Consumer {
                    val imageUrls = ArrayList<String>()
                    for (img in it) {
                        imageUrls.add(img.url!!)
                    }
                    fabuTucao2(imageUrls)
                }, Consumer { e ->
                    Toast.makeText(this, "发布失败，请稍后重试", Toast.LENGTH_LONG).show()
                    Log.d("FabuTucaoActivity", e?.message.toString())
                    progressDialog.dismiss()
                })
        } else {
            // With no files, fabuTucao2 gets a null imageUrls, so the request carries no images.
            fabuTucao2()
        }
    }

    private fun fabuTucao2(imageUrls: List<String>? = null) {
        val request = FabuTucaoRequest()
        // Type 0 marks a real-name post and type 1 marks any other title.
        if (title == "发布实名吐槽") {
            request.type = 0
        } else {
            request.type = 1
        }
        request.userId = gzid
        // If realName is empty, the name becomes the anonymous label followed by gzid, so with the
        // default gzid "0" it ends in 0.
        if (TextUtils.isEmpty(realName)) request.name = "匿名" + gzid else request.name = realName
        request.content =
            findViewById<EditText>(R.id.et_tucao_neirong).getText().toString()
        request.imageUrls = imageUrls
        fabuTucaoViewModel.fabuTucao(request)
        // The observer is attached only on the first publish. Later taps reuse it, so results are
        // not handled twice.
        if (!fabuTucaoViewModel.data.hasObservers()) fabuTucaoViewModel.data.observe(this, object : StatusObserver<Any>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                Log.d("FabuTucaoActivity_111", error.message.toString())
                if (error.message != null) {
                    Toast.makeText(this@FabuTucaoActivity, error.message, Toast.LENGTH_LONG)
                        .show()
                } else {
                    Toast.makeText(this@FabuTucaoActivity, "发布失败，请稍后重试", Toast.LENGTH_LONG)
                        .show()
                }
                progressDialog.dismiss()
            }

            override fun onComplete() {
                super.onComplete()
                Toast.makeText(this@FabuTucaoActivity, "发布成功，内容审核通过后可查看", Toast.LENGTH_LONG).show()
                finish()
                progressDialog.dismiss()
            }

            // Values are ignored; only the error and completion callbacks act.
            override fun onChanged(t: Any?) {}
        })
    }

    private fun initListView() {
        // Lays the images and placeholder out in a grid five columns wide.
        val manager = GridLayoutManager(this@FabuTucaoActivity, 5)
        // The adapter gets this same list instance, along with takePhoto so it can start photo
        // picking.
        adapter = FabuTucaoAdapter(this@FabuTucaoActivity, list, takePhoto)
        findViewById<RecyclerView>(R.id.recycleview).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.recycleview).setAdapter(adapter)
    }

    override fun takeCancel() {
        super.takeCancel()
    }

    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images: ArrayList<TImage>? = result?.getImages()
        if (images == null || images.size == 0) return
        // Removes the trailing placeholder so the new images go after the existing ones and the
        // placeholder stays last.
        list.removeAt(list.size - 1)
        for (image in images) {
            list.add(image)
            fileList.add(File(image.compressPath))
        }
        // Adds the placeholder back only while there are fewer than 9 entries. Eight images gives
        // 9 cells with the placeholder; nine images gives 9 cells and no add cell.
        if (list.size < 9) list.add(R.drawable.tucao_fabu_tianjiatupian)
        if (handler != null) {
            // The Handler was created in onCreate on the main thread, so the adapter refresh runs
            // there.
            handler!!.post(Runnable {
                if (adapter != null) {
                    adapter!!.update(list)
                }
            })
        }
    }

    override fun takeFail(result: TResult?, msg: String?) {
        super.takeFail(result, msg)
        // Logs the failure message from the photo library; the picked lists are left unchanged.
        com.justcode.hxl.photoutil_libary.uitl.Log.e(msg, "")
    }
}
