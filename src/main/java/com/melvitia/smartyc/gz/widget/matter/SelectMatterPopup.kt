/*
 * Full-screen popup that lists modules and their windows in one RecyclerView. A MultiTypeAdapter
 * sends Module items to ModuleItemBinder and Window items to MatterItemBinder. init inflates the
 * layout, wires the close and about buttons and registers the binders. The list stays empty until
 * setAdapter fills the shared items list, which each later call clears and refills.
 */
package com.melvitia.smartyc.gz.widget.matter

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.zw.main.bean.Groups
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.bean.Window
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.TimeUnit

class SelectMatterPopup(
        context: Context
): PopupWindow(context) {

    /**
     * One adapter serves the popup for its whole life, and its binders are registered once in
     * init.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * Holds both Module and Window objects mixed together, which is why its element type is Any.
     */
    private val items = mutableListOf<Any>()

    init {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        // PopupWindow handles outside touches and back-key dismissal through its background, so a
        // transparent drawable is set here and the popup shows nothing of its own.
        isOutsideTouchable = true
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.transparent, null))
        // Inflated with no parent, so the root's layout params from XML are ignored and the
        // popup's size comes from the width and height set above.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_matter, null, false)
        contentView.also {
            it.findViewById<ImageButton>(R.id.close_button).apply {
                RxView.clicks(this)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            dismiss()
                        }
            }
            it.findViewById<ImageButton>(R.id.about_button).apply {
                RxView.clicks(this)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // trimMargin strips everything up to and including the leading "|" on
                            // the second line, so the indentation in the source does not show in
                            // the dialog.
                            CommonDialog(CommonDialog.Type.ERROR, context)
                                    .setTitle("关于人工客服")
                                    .setContent("""1、请选择事项所在窗口，将为您接通视频客服坐席，提供咨询或在线办理服务。
                                        |2、本通话为单向视频通话，客服仅能与您语音通话，无法获取您的视频信息，无需担心隐私泄漏，请知悉。""".trimMargin())
                                    .setCancel("我知道了", {

                                    })
                                    .apply {
                                        // Left gravity is applied after setContent so that the two
                                        // numbered lines align on the left.
                                        dialog.findViewById<TextView>(R.id.content_text_view).gravity = Gravity.LEFT
                                        show()
                                    }
                        }
            }
            it.findViewById<RecyclerView>(R.id.module_recycler_view).apply {
                layoutManager = LinearLayoutManager(context)
                // Registration happens before the adapter is attached. MatterItemBinder is created
                // without a governmentId, so Window rows in this popup open the dialog without
                // one.
                this@SelectMatterPopup.adapter.register(Module::class.java, ModuleItemBinder())
                this@SelectMatterPopup.adapter.register(Window::class.java, MatterItemBinder())
                this.adapter = this@SelectMatterPopup.adapter
            }
        }
    }

    /**
     * The front-desk entry is always placed first, so the list has one row even when moduleList is
     * empty. ModuleItemBinder styles row 0 as that entry. Each module is followed by its windows.
     * The same list instance is refilled on each call.
     */
    fun setAdapter(moduleList: List<Module>) {
        items.clear()
        (listOf(getFirstItem()) + moduleList).forEach { items.add(it); items.addAll(it.groups?.window ?: emptyList()) }
        adapter.items = items
        contentView.also {
            it.findViewById<RecyclerView>(R.id.module_recycler_view).apply {
                // Setting the adapter on the RecyclerView again makes it drop its current views
                // and bind every row anew, so the refilled list shows without a notify call.
                this.adapter = this@SelectMatterPopup.adapter
            }
        }
    }

    // Front-desk consultation entry shown at the top of the list
    private fun getFirstItem(): Module {
        // A new Module is built on each call, with a group that holds exactly one window row.
        return Module().also {
            it.name = "总台咨询"
            it.groups = Groups().apply {
                window = arrayListOf(
                        Window("进入总台客服窗口")
                )
            }
        }
    }
}
