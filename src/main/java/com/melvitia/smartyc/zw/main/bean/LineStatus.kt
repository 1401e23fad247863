/*
 * Holds three required Int counts, frontLineNums, allLineNums and onlineNums, with no defaults.
 */
package com.melvitia.smartyc.zw.main.bean

data class LineStatus(var frontLineNums: Int, var allLineNums: Int, var onlineNums: Int)
