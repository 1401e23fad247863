/*
 * Holds a non-null list of ServiceClasses, with no default value.
 */
package com.melvitia.smartyc.gz.main.bean

data class HotService (var hotServicesList:List<ServiceClasses>)
