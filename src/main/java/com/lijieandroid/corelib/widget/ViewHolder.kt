/*
 * Concrete holder for views that need no binding, such as WrapRecyclerView's headers.
 */
package com.lijieandroid.corelib.widget

import android.support.v7.widget.RecyclerView
import android.view.View

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
