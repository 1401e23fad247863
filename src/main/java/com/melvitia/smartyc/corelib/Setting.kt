package com.melvitia.smartyc.corelib

import com.lijieandroid.corelib.os.PropertyBySharedPref

object Setting {
    var baseUrl: String by PropertyBySharedPref(defaultValue = BASE_URL)
}
