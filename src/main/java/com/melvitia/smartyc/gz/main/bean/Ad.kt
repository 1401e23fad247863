/*
 * Mutable ad record; all five fields are nullable, defaulting to null.
 */
package com.melvitia.smartyc.gz.main.bean

data class Ad(var title:String? = null,
              var content:String? = null,
              var fileUrl:String? = null,
              var type:Int? = null,
              var detailUrl:String? = null)
