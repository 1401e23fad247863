/*
 * Serialized by fastjson as type plus input; the join callback sends type 104 with the gzid.
 */
package com.melvitia.smartyc.zw.vedioservice.data

class JsonStrComplain(
    var type: Int ?= null,
    var input: String ?= null
)
