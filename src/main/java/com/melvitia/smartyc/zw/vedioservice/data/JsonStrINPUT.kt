/*
 * Holds a nullable integer type, an input string and an old_content string, all mutable and null
 * by default.
 */
package com.melvitia.smartyc.zw.vedioservice.data

class JsonStrINPUT (
        var type: Int? = null,
        var input: String? = null,
        var old_content: String? = null
)
