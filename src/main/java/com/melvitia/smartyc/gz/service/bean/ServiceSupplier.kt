/*
 * Holds one service supplier's record, with every property nullable, mutable and null by default,
 * so an instance can start empty and be filled field by field.
 */
package com.melvitia.smartyc.gz.service.bean

/**
 * As a data class, equals, hashCode, toString and copy use all seventeen properties, so changing
 * any field alters its hash.
 */
data class ServiceSupplier(
        var id: Int? = null,
        var serviceId: Int? = null,
        var sort: Int? = null,
        var name: String? = null,
        var isExhibitionPic: String? = null,
        var linkmanName: String? = null,
        var linkmanPhone: String? = null,
        var linkmanAddr: String? = null,
        var serviceName: String? = null,
        var icon: String? = null,
        var createdTime: Long? = null,
        var createdBy: String? = null,
        var serviceDetail: String? = null,
        var supplierImgs: String? = null,
        var supplierAreas: String? = null,
        var areaList: MutableList<ServiceArea>? = null,
        var picList: MutableList<ServicePic>? = null
)
