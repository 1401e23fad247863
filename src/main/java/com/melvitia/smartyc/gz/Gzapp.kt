/*
 * The Application class: runs ZwApp setup, then initializes MobSDK with an app key and secret.
 */
package com.melvitia.smartyc.gz

import com.mob.MobSDK
import com.melvitia.smartyc.zw.ZwApp

class Gzapp : ZwApp() {
  override fun onCreate() {
    super.onCreate()
    MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")

  }
}
