/*
 * Supplies a menu item's action view, inflated from the user action layout with no parent
 * attached.
 */
package com.melvitia.smartyc.zw.main.ui

import android.content.Context
import android.support.v4.view.ActionProvider
import android.view.LayoutInflater
import android.view.View
import com.melvitia.smartyc.zw.R

class MainUserActionProvider(context: Context) : ActionProvider(context) {

    override fun onCreateActionView(): View =
        LayoutInflater.from(context).inflate(R.layout.layout_main_user_action, null, false)

}
