/*
 * Pairs two nullable ServiceClasses lists, both null by default, so either may be absent.
 */
package com.melvitia.smartyc.gz.main.bean

data class ServiceResult(

    var hotServicesList: List<ServiceClasses> ?= null,

    var allServicesList: List<ServiceClasses> ?= null
)
