/*
 * Shows the fragment_my_tucao layout through BaseFragment's layoutRes and turns four
 * RelativeLayout rows into launchers for MessageBoard2Activity. Each row passes a different tag
 * value under the key MessageBoard2Activity.messageboardtag, so the same activity opens in one of
 * four modes. onAttach runs before onViewCreated and keeps the host, cast to MessageBoardActivity,
 * in the activity property; the fragment must be hosted by that activity.
 */
package com.melvitia.smartyc.zw.message_board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RelativeLayout
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.R

class MyFragment : BaseFragment(){

    /**
     * BaseFragment reads this resource id to build the fragment's view.
     */
    override val layoutRes=R.layout.fragment_my_tucao

    // Renamed getter so it does not clash with Fragment.getActivity()
    @get:JvmName("getActivity_2")
    var activity:MessageBoardActivity?=null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside apply, findViewById resolves against the fragment's root view and unqualified
        // this is that View, so the fragment must be named as this@MyFragment.
        this.view!!.apply {
            // This row sends shimingAndwofabudeTag.
            findViewById<RelativeLayout>(R.id.rl_shiming_item_wofafude).setOnClickListener{
                // Typed as Fragment so the context and startActivity calls below belong to the
                // fragment, not to the clicked View.
                val fragment: Fragment = this@MyFragment
                val bundle = bundleOf(MessageBoard2Activity.messageboardtag to MessageBoard2Activity.shimingAndwofabudeTag)
                val intent = Intent(fragment.context, MessageBoard2Activity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                fragment.startActivity(intent)
            }

            // Same launch as above, sending shimingAndwocanyudeTag.
            findViewById<RelativeLayout>(R.id.rl_shiming_item_wocanyude).setOnClickListener{
                val fragment: Fragment = this@MyFragment
                val bundle = bundleOf(MessageBoard2Activity.messageboardtag to MessageBoard2Activity.shimingAndwocanyudeTag)
                val intent = Intent(fragment.context, MessageBoard2Activity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                fragment.startActivity(intent)
            }

            // Same launch, sending nimingAndwofabudeTag.
            findViewById<RelativeLayout>(R.id.rl_niming_item_wofafude).setOnClickListener{
                val fragment: Fragment = this@MyFragment
                val bundle = bundleOf(MessageBoard2Activity.messageboardtag to MessageBoard2Activity.nimingAndwofabudeTag)
                val intent = Intent(fragment.context, MessageBoard2Activity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                fragment.startActivity(intent)
            }
            // Same launch, sending nimingAndwocanyudeTag.
            findViewById<RelativeLayout>(R.id.rl_niming_item_wocanyude).setOnClickListener{
                val fragment: Fragment = this@MyFragment
                val bundle = bundleOf(MessageBoard2Activity.messageboardtag to MessageBoard2Activity.nimingAndwocanyudeTag)
                val intent = Intent(fragment.context, MessageBoard2Activity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                fragment.startActivity(intent)
            }
        }
   }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any host that is not a MessageBoardActivity, or a null context, makes this cast throw
        // during attach.
        activity=context as MessageBoardActivity

    }
}
