/*
 * Single-field holder for a keyword string that defaults to null.
 */
package com.melvitia.smartyc.gz.main.bean

data class KeyWord(var keyWord: String? = null)
