/*
 * Holds a grouping record: an Int id that defaults to 0, then strings and a Service list that are
 * all nullable and null by default, so it can be built with no arguments.
 */
package com.melvitia.smartyc.gz.main.bean

data class ServiceClasses(

    var id: Int = 0,

    var type: String ?= null,

    var status: String ?= null,

    var sort: String ?= null,

    var recommend: String ?= null,

    var createdTime: String ?= null,

    var createdBy: String ?= null,

    var updateTime: String ?= null,

    var updateBy: String ?= null,

    var typeCount: String ?= null,

    var fullType: String ?= null,

    var servicesList: List<Service> ?= null
)
