/*
 * Takes type in its constructor; governmentId starts null and is assigned separately.
 */
package com.melvitia.smartyc.zw.main.bean

class LineupRequest(var type: String?) {
    var governmentId: String? = null
}
