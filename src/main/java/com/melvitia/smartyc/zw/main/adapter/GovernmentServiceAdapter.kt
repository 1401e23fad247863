/*
 * Binds a list of Module items into RecyclerView rows. Each row shows the module name, three click
 * targets, and up to six window-name TextViews laid out in two rows. On each bind, the module's
 * groups.window list is copied into windowList, friendlymath turns the name lengths into per-row
 * counts in linesList, and the first two counts choose which tv_1_x and tv_2_x views go into
 * textViewList. Those views are then made visible, given window names in list order and wired to
 * WindowClickListener, which like the other listeners receives the adapter and the row position.
 * windowList, textViewList and linesList are adapter fields, so they hold the state of the most
 * recently bound row.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.bean.Window

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * list is the data source and is replaced through update; context is used only to get the
 * LayoutInflater for new rows.
 */
class GovernmentServiceAdapter(
        var list: List<Module>,
        var context: Context
) : RecyclerView.Adapter<GovernmentServiceAdapter.ViewHolder>() {

    /**
     * Windows of the row being bound. It is overwritten by every bind that reaches a non-null
     * window list, and it is read by friendlymath and choseShowView.
     */
    var windowList: List<Window> = ArrayList()
    /**
     * TextViews chosen for the current row, in display order: row one left to right, then row two.
     * Entry n displays windowList[n].
     */
    var textViewList: ArrayList<TextView> = ArrayList()
    /**
     * Windows per display row as computed by friendlymath. Each entry is 1, 2 or 3, and the
     * entries add up to windowList.size.
     */
    var linesList: ArrayList<Int> = ArrayList()
    val gzid by PropertyBySharedPref(default = "0")
    val isLogin by PropertyBySharedPref(default = false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the parent only for layout params and not attached, because RecyclerView
        // adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_window2_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val zwTitleTv = holder.itemView.findViewById<TextView>(R.id.zw_window_name_tv)
        zwTitleTv.text = list[position].name

        // 更多
        val moreTv = holder.itemView.findViewById<TextView>(R.id.more_text_view)
        // throttleFirst accepts a click and drops further clicks for one second after it. The
        // consumer runs on the main thread and gets the row view, the adapter and the position.
        RxView.clicks(moreTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ServiceValueConsumer<Any>(holder.itemView, this, position))

        // The two consult views use plain click listeners with the same row view, adapter and
        // position, and no throttling.
        holder.itemView.findViewById<TextView>(R.id.zw_window_rengong).setOnClickListener(ConsultationClickListener(holder.itemView, this, position))

        holder.itemView.findViewById<TextView>(R.id.zw_window_zhinengzixun).setOnClickListener(XiaoduoClickListener(holder.itemView, this, position))

        // Holders are recycled, so all six window views are hidden first. Without this, a view
        // shown for an earlier item would stay visible when this item has fewer windows.
        gone(holder.itemView.findViewById(R.id.tv_1_1))
        gone(holder.itemView.findViewById(R.id.tv_1_2))
        gone(holder.itemView.findViewById(R.id.tv_1_3))
        gone(holder.itemView.findViewById(R.id.tv_2_1))
        gone(holder.itemView.findViewById(R.id.tv_2_2))
        gone(holder.itemView.findViewById(R.id.tv_2_3))

        // A null at any step of the module, groups, window chain ends binding here and leaves all
        // six window views hidden.
        list[position]
                ?.let {
                    it
                            .groups
                            ?.let {
                                it
                                        .window
                                        ?.let { windows ->
                                            windowList = windows
                                            // 计算每行显示的窗口个数
                                            friendlymath()
                                            // Cleared because the list is shared by every row.
                                            // Otherwise views from the previously bound row would
                                            // still be at its front.
                                            textViewList.clear()
                                            var index = 0
                                            // 只有前两行有对应的TextView
                                            linesList.forEach {
                                                // Entry 0 of linesList fills tv_1_x and entry 1
                                                // fills tv_2_x; later rows have no views, so their
                                                // windows are not shown. With linesList [3,1,1],
                                                // tv_1_1 to tv_1_3 and tv_2_1 are added, so windows
                                                // 0 to 3 appear and window 4 does not.
                                                val top = (index == 0)
                                                if (top) {
                                                    when (it) {
                                                        1 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_1))
                                                        }
                                                        2 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_1))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_2))
                                                        }
                                                        3 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_1))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_2))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_1_3))
                                                        }
                                                        else -> {
                                                        }
                                                    }
                                                }
                                                if (index == 1) {
                                                    when (it) {
                                                        1 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_1))
                                                        }
                                                        2 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_1))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_2))
                                                        }
                                                        3 -> {
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_1))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_2))
                                                            textViewList.add(holder.itemView.findViewById(R.id.tv_2_3))
                                                        }
                                                        else -> {
                                                        }
                                                    }
                                                }
                                                index++
                                            }

                                            // linesList sums to windowList.size and only its first
                                            // two entries add views, so textViewList never holds
                                            // more entries than windowList. This keeps
                                            // windowList[index2] in range.
                                            for ((index2, view) in textViewList.withIndex()) {
                                                if (windowList[index2] != null) {
                                                    visible(view)
                                                    view.text = windowList[index2].name
                                                    view.setOnClickListener(WindowClickListener(view, index2, holder.itemView, this, position))
                                                }
                                            }
                                        }
                            }
                }
    }

    /**
     * 按窗口名称长度计算每行显示的窗口个数，结果放在linesList
     *  九个字及以上，单独占一行
     *  五到八个字，如果下一个窗口不足九个字，则两个合占一行，否则单独占一行
     *  四个字及以下，连续三个都不超过四个字时一行放三个，下一个不足九个字时一行放两个，否则单独占一行
     */
    fun friendlymath() {
        // Cleared so a new window list never extends the counts of the previous row.
        linesList.clear()
        var index = 0
        // 这里的index会在循环过程中动态变化的，所以不用for in
        while (index < windowList.size) {
            // The three branches cover every length, so each pass adds exactly one entry. A window
            // with a null name throws at the !! here.
            if (windowList[index].name!!.length >= 9) {
                linesList.add(1)
            }
            // Five to eight characters pair with the next window unless that one has nine or more.
            // A window in this range that is last in the list gets a row to itself. The branches
            // are exclusive: a pair moves index on, and the window it took is not counted again.
            else if (windowList[index].name!!.length in 5..8) {
                if (index + 1 < windowList.size) {
                    if (windowList[index + 1].name!!.length >= 9) {
                        linesList.add(1)
                    } else {
                        linesList.add(2)
                        index++
                    }
                } else {
                    linesList.add(1)
                }
            }
            else if (windowList[index].name!!.length <= 4) {
                if (index + 1 < windowList.size) {
                    if (windowList[index + 1].name!!.length >= 9) {
                        linesList.add(1)
                    } else {
                        if (windowList[index + 1].name!!.length <= 4) {
                            if (index + 2 < windowList.size && windowList[index + 2].name!!.length <= 4) {
                                linesList.add(3)
                                index += 2
                            } else {
                                linesList.add(2)
                                index++
                            }
                        } else {
                            linesList.add(2)
                            index++
                        }
                    }
                } else {
                    linesList.add(1)
                }
            }
            // This step moves past the window that opened the row; together with any earlier index
            // moves, it advances by exactly the value just added. Lengths [3,4,2,10,6]: three
            // short names give 3 and index goes to 3, the 10 gives 1, and the last 6 gives 1, so
            // linesList is [3,1,1].
            index++
        }
    }

    fun update(list: List<Module>) {
        // The whole list is swapped and every row is rebound, with no item-level change
        // notification.
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Holds only itemView; binding looks up each child with findViewById every time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Decides counts for the first two rows only, by cases on windowList.size, then hides the six
     * views and refills textViewList. It sets no text and makes no view visible.
     */
    @Deprecated("使用新方法friendlymath()")
    fun choseShowView(itemView: View) {
        // 第一行显示的窗口个数
        val line_one_show: Int
        // 第二行显示的窗口个数
        var line_two_show = 0

        when (windowList.size) {
            1 -> line_one_show = 1
            2 -> {
                val one = windowList[0].name!!.length
                val two = windowList[1].name!!.length
                line_one_show = when {
                    one >= 9 -> 1 // 占一行
                    two >= 9 -> 1 // 占一行
                    else -> 2 // 占两个
                }
                // With two windows and a single first row, the second window goes alone on row
                // two. Lengths [6,10] give 1 and 1.
                if (line_one_show == 1) line_two_show = 1
            }
            3 -> {
                val one = windowList[0].name!!.length
                val two = windowList[1].name!!.length
                val three = windowList[2].name!!.length
                line_one_show = when {
                    one >= 9 -> 1
                    two >= 9 -> 1
                    one <= 4 && two <= 4 && three <= 4 -> 3 // 占三个
                    else -> 2
                }
                line_two_show = when (line_one_show) {
                    // The row-two test skips the first window, which row one already holds.
                    // Lengths [10,3,3] give row one 1 and row two 2.
                    1 -> if (two < 9 && three < 9) 2 else 1
                    // When row one takes two of three windows, the third sits alone on row two.
                    // When row one takes all three, row two stays empty.
                    2 -> 1
                    else -> 0
                }
            }
            4 -> {
                val one = windowList[0].name!!.length
                val two = windowList[1].name!!.length
                val three = windowList[2].name!!.length
                val four = windowList[3].name!!.length
                line_one_show = when {
                    one >= 9 -> 1
                    two >= 9 -> 1
                    one <= 4 && two <= 4 && three <= 4 -> 3
                    else -> 2
                }
                line_two_show = when (line_one_show) {
                    1 -> when {
                        two >= 9 -> 1
                        three >= 9 -> 1
                        two <= 4 && three <= 4 && four <= 4 -> 3
                        else -> 2
                    }
                    // When row one takes two of four windows, the last two share row two unless
                    // either has nine or more characters. If row one takes three, the fourth
                    // window is alone.
                    2 -> if (three < 9 && four < 9) 2 else 1
                    else -> 1
                }
            }
            5 -> {
                val one = windowList[0].name!!.length
                val two = windowList[1].name!!.length
                val three = windowList[2].name!!.length
                val four = windowList[3].name!!.length
                val five = windowList[4].name!!.length
                line_one_show = when {
                    one >= 9 -> 1
                    two >= 9 -> 1
                    one <= 4 && two <= 4 && three <= 4 -> 3
                    else -> 2
                }
                // Row two starts at whichever window follows the ones row one took. With row one
                // holding three, only the fourth and fifth remain, so at most 2 fit.
                line_two_show = when (line_one_show) {
                    1 -> when {
                        two >= 9 -> 1
                        three >= 9 -> 1
                        two <= 4 && three <= 4 && four <= 4 -> 3
                        else -> 2
                    }
                    2 -> when {
                        three >= 9 -> 1
                        four >= 9 -> 1
                        three <= 4 && four <= 4 && five <= 4 -> 3
                        else -> 2
                    }
                    else -> if (four >= 9 || five >= 9) 1 else 2
                }
            }
            else -> {
                // This branch reads indices 0 to 5, so it expects at least six windows. Windows
                // past the sixth never affect the counts.
                val one = windowList[0].name!!.length
                val two = windowList[1].name!!.length
                val three = windowList[2].name!!.length
                val four = windowList[3].name!!.length
                val five = windowList[4].name!!.length
                val six = windowList[5].name!!.length
                line_one_show = when {
                    one >= 9 -> 1
                    two >= 9 -> 1
                    one <= 4 && two <= 4 && three <= 4 -> 3
                    else -> 2
                }
                line_two_show = when (line_one_show) {
                    1 -> when {
                        two >= 9 -> 1
                        three >= 9 -> 1
                        two <= 4 && three <= 4 && four <= 4 -> 3
                        else -> 2
                    }
                    2 -> when {
                        three >= 9 -> 1
                        four >= 9 -> 1
                        three <= 4 && four <= 4 && five <= 4 -> 3
                        else -> 2
                    }
                    else -> when {
                        four >= 9 -> 1
                        five >= 9 -> 1
                        four <= 4 && five <= 4 && six <= 4 -> 3
                        else -> 2
                    }
                }
            }
        }
        // 先重置，避免没显示的view显示出来了
        gone(itemView.findViewById(R.id.tv_1_1))
        gone(itemView.findViewById(R.id.tv_1_2))
        gone(itemView.findViewById(R.id.tv_1_3))
        gone(itemView.findViewById(R.id.tv_2_1))
        gone(itemView.findViewById(R.id.tv_2_2))
        gone(itemView.findViewById(R.id.tv_2_3))
        /**
         * Rebuilt from the two counts so textViewList matches only this layout, row one views
         * first, then row two.
         */
        textViewList.clear()
        if (line_one_show == 1) {
            textViewList.add(itemView.findViewById(R.id.tv_1_1))
        }
        if (line_one_show == 2) {
            textViewList.add(itemView.findViewById(R.id.tv_1_1))
            textViewList.add(itemView.findViewById(R.id.tv_1_2))
        }
        if (line_one_show == 3) {
            textViewList.add(itemView.findViewById(R.id.tv_1_1))
            textViewList.add(itemView.findViewById(R.id.tv_1_2))
            textViewList.add(itemView.findViewById(R.id.tv_1_3))
        }

        if (line_two_show == 1) {
            textViewList.add(itemView.findViewById(R.id.tv_2_1))
        }
        if (line_two_show == 2) {
            textViewList.add(itemView.findViewById(R.id.tv_2_1))
            textViewList.add(itemView.findViewById(R.id.tv_2_2))
        }
        if (line_two_show == 3) {
            textViewList.add(itemView.findViewById(R.id.tv_2_1))
            textViewList.add(itemView.findViewById(R.id.tv_2_2))
            textViewList.add(itemView.findViewById(R.id.tv_2_3))
        }
    }

}
