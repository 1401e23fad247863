/*
 * Carries a nullable name, an image string and a list of Module entries.
 */
package com.melvitia.smartyc.zw.main.bean

data class HomeData(
    var name: String? = null,
    var image: String? = null,
    var modules: List<Module>? = null
)
