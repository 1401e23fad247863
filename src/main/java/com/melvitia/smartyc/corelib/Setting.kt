/*
 * Stores the service addresses as delegated properties, each of which falls back to a constant
 * default.
 */
package com.melvitia.smartyc.corelib

import com.lijieandroid.corelib.os.PropertyBySharedPref

object Setting {
    /**
     * Read by MyApp when it builds both HTTP clients.
     */
    var baseUrl: String by PropertyBySharedPref(default = BASE_URL)

    /** The veriface service: its token address (zw VerifiedApi.getToken) and the domain of its face match. */
    var verifaceTokenUrl: String by PropertyBySharedPref(default = "https://api.talrirel.com/veriface/getToken")
    var verifaceDomain: String by PropertyBySharedPref(default = "https://api.contract-service.example")
}
