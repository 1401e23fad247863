/*
 * Home entry with an Int icon, name and description; none optional.
 */
package com.melvitia.smartyc.gz.main.bean

data class HomeService (var icon:Int,
                        var name:String,
                        var desc:String)
