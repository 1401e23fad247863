/*
 * Top-level constants holding the YHT app key, app ID, API key and API secret.
 */
package com.melvitia.smartyc.zw

const val YHT_APP_KEY = "YOUR_YHT_APP_KEY"
const val YHT_APP_ID = 0L
const val YHT_API_KEY = "YOUR_YHT_API_KEY"
const val YHT_API_SECRET = "YOUR_YHT_API_SECRET"
