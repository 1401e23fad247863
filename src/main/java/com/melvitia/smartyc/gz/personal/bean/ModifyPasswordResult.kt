/*
 * Password change response whose flag is false unless a value is supplied.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ModifyPasswordResult(var modifyResult: Boolean = false)
