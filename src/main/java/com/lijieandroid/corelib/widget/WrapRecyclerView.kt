/*
 * One WrapAdapter lays out headers, items and footers. It keeps its own header and footer lists,
 * holds a MultiTypeAdapter for the items, and maps each row to one section. Headers, footers and
 * the empty view get negative view types that encode their index, so onCreateViewHolder can find
 * the view again. Items keep the MultiTypeAdapter's own types and holders. Item positions,
 * notifications and holder callbacks pass between the two adapters, shifted by the header count.
 */
package com.lijieandroid.corelib.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lijieandroid.corelib.widget.ViewHolder as PlainViewHolder
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A RecyclerView showing headers, then the items of a MultiTypeAdapter (or the empty view when
 * there are none), then footers. Headers, footers and the empty view span the whole width, and
 * a GONE one takes no room.
 */
open class WrapRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object {
        /**
         * Header i has type -10000 - i and footer i has -20000 - i. Up to 10000 of each keeps the
         * ranges apart, and the empty type lies below both.
         */
        private const val TYPE_HEADER = -10000
        private const val TYPE_FOOTER = -20000
        private const val TYPE_EMPTY = -30000

        /**
         * Shared by all instances and read once per instance at construction, so changing it does
         * not affect lists already made.
         */
        private var defaultEmptyLayoutCreator: (() -> View)? = null

        /**
         * Makes the empty view of every WrapRecyclerView created afterwards.
         */
        @JvmStatic
        fun setDefaultEmptyLayoutCreator(creator: () -> View) {
            defaultEmptyLayoutCreator = creator
        }
    }

    private val multiTypeAdapter = MultiTypeAdapter()
    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()
    /**
     * Each list calls the creator and gets its own view.
     */
    private var emptyView: View? = defaultEmptyLayoutCreator?.invoke()?.let(::wrap)
    private val wrapAdapter = WrapAdapter()

    init {
        // A layout manager named in XML attributes is kept, and otherwise the list is a vertical
        // linear one.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
        // Binders call notify* on the MultiTypeAdapter: pass it on.
        multiTypeAdapter.registerAdapterDataObserver(object : AdapterDataObserver() {
            override fun onChanged() = wrapAdapter.notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                wrapAdapter.notifyItemRangeChanged(positionStart + headers.size, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                wrapAdapter.notifyItemRangeChanged(positionStart + headers.size, itemCount, payload)
            // Inserts, removes and moves redraw everything. While the empty view shows, the middle
            // section counts as 1 row, so inserting 3 items into an empty list would not map to a
            // 3-row range.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        })
        adapter = wrapAdapter
    }

    fun <T> register(clazz: Class<out T>, binder: ItemViewBinder<T, *>) {
        multiTypeAdapter.register(clazz, binder)
    }

    /**
     * The shown items; setting them redraws the list. The list is kept, not copied.
     */
    var items: List<*>
        get() = multiTypeAdapter.items
        set(value) {
            multiTypeAdapter.items = value
            // The wrap adapter is notified directly so every row is rebound.
            wrapAdapter.notifyDataSetChanged()
        }

    /**
     * The items setter already compiles to setItems(List), so this function is renamed on the JVM.
     */
    @JvmName("setItemList")
    fun setItems(list: List<*>) {
        items = list
    }

    /**
     * Shown instead of the items when there are none; null shows nothing.
     */
    fun setEmptyView(view: View?) {
        // Wrapped like headers, and the list redraws at once.
        emptyView = view?.let(::wrap)
        wrapAdapter.notifyDataSetChanged()
    }

    fun addHeader(view: View) {
        headers.add(wrap(view))
        wrapAdapter.notifyDataSetChanged()
    }

    fun addFooter(view: View) {
        footers.add(wrap(view))
        wrapAdapter.notifyDataSetChanged()
    }

    /**
     * This can run from RecyclerView's constructor when XML names a layout manager, before this
     * class's fields exist. headers and wrapAdapter are therefore read only later, inside
     * getSpanSize.
     */
    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        if (layout is GridLayoutManager) {
            // The lookup the GridLayoutManager held at this call answers for items, and a lookup
            // set on it later replaces this wrapper.
            val itemLookup = layout.spanSizeLookup
            layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val index = position - headers.size
                    // Example: with spanCount 3 and 2 headers, rows 0 and 1 span 3 and row 2 asks
                    // itemLookup about item 0. Footers and the empty view also span the full row.
                    return if (wrapAdapter.isItem(position)) itemLookup.getSpanSize(index) else layout.spanCount
                }
            }
        }
    }

    /** A full-width frame, so that the view keeps its own size and takes no room when GONE. */
    private fun wrap(view: View): View = FrameLayout(context).apply {
        // RecyclerView's own LayoutParams: MATCH_PARENT width makes the frame span the row, and
        // WRAP_CONTENT height lets it collapse when its child is GONE.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view)
    }

    private inner class WrapAdapter : Adapter<RecyclerView.ViewHolder>() {

        /**
         * The empty view shows only when there are no items and an empty view is set.
         */
        private fun showEmpty() = multiTypeAdapter.itemCount == 0 && emptyView != null

        private fun middleCount() = if (showEmpty()) 1 else multiTypeAdapter.itemCount

        /**
         * Only rows in the items section qualify, and none does while the empty view shows.
         */
        fun isItem(position: Int) = !showEmpty() &&
                position >= headers.size && position < headers.size + multiTypeAdapter.itemCount

        /**
         * Example: 2 headers, no items, an empty view and 1 footer give 4 rows, and with 5 items
         * the count is 8.
         */
        override fun getItemCount() = headers.size + middleCount() + footers.size

        override fun getItemViewType(position: Int): Int = when {
            // Each header has its own type, so a holder built for one header's view is never
            // reused for another.
            position < headers.size -> TYPE_HEADER - position
            // Footer indexes count from the end of the middle section: with 2 headers and 5 items,
            // row 7 is footer 0 with type -20000.
            position >= headers.size + middleCount() -> TYPE_FOOTER - (position - headers.size - middleCount())
            showEmpty() -> TYPE_EMPTY
            else -> multiTypeAdapter.getItemViewType(position - headers.size)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
            // TYPE_EMPTY is tested first because it also lies below TYPE_FOOTER. It is only
            // produced while emptyView is non-null.
            viewType == TYPE_EMPTY -> PlainViewHolder(emptyView!!)
            // Decodes the index: type -20002 is footers[2] and -10001 is headers[1].
            viewType <= TYPE_FOOTER -> PlainViewHolder(footers[TYPE_FOOTER - viewType])
            viewType <= TYPE_HEADER -> PlainViewHolder(headers[TYPE_HEADER - viewType])
            else -> multiTypeAdapter.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Headers, footers and the empty view are fixed views with nothing to bind.
            onBindViewHolder(holder, position, mutableListOf())
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (isItem(position)) multiTypeAdapter.onBindViewHolder(holder, position - headers.size, payloads)
        }

        /**
         * Header, footer and empty holders all have negative types, so a non-negative type marks a
         * holder made by the MultiTypeAdapter. Only those holders are passed to it.
         */
        private fun isItemHolder(holder: RecyclerView.ViewHolder) = holder.itemViewType >= 0

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (isItemHolder(holder)) multiTypeAdapter.onViewRecycled(holder)
        }

        override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean =
            if (isItemHolder(holder)) multiTypeAdapter.onFailedToRecycleView(holder) else false

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            if (isItemHolder(holder)) multiTypeAdapter.onViewAttachedToWindow(holder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            if (isItemHolder(holder)) multiTypeAdapter.onViewDetachedFromWindow(holder)
        }
    }
}
