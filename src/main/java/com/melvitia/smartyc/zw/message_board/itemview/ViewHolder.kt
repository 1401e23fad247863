/*
 * A plain RecyclerView holder that adds nothing to the item view.
 */
package com.melvitia.smartyc.zw.message_board.itemview

import android.support.v7.widget.RecyclerView
import android.view.View

class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
