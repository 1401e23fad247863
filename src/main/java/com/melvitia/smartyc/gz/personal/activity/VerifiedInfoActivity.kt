/*
 * Shows the logged-in user's real name and ID number, both masked, read once from LoginLiveData.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.os.Bundle
import android.widget.TextView
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.hideCertNo
import com.melvitia.smartyc.corelib.ext.hideName
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData

class VerifiedInfoActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_verified_info)
    title = "实名认证"
    // With no login result, empty strings are passed to the masking functions.
    findViewById<TextView>(R.id.name_text_view).text = (LoginLiveData.value?.realName ?: "").hideName()
    findViewById<TextView>(R.id.id_cord_text_view).text = (LoginLiveData.value?.certNo ?: "").hideCertNo()
  }

}
