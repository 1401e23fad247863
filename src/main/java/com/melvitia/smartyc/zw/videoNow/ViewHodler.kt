package com.melvitia.smartyc.zw.videoNow

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Wraps one row view; VideoAdapter looks up its children by id.
 */
class ViewHodler(view: View) : RecyclerView.ViewHolder(view)
