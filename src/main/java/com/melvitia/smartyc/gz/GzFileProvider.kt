/*
 * A FileProvider subclass with no added behaviour, giving the app its own provider class.
 */
package com.melvitia.smartyc.gz

import android.support.v4.content.FileProvider

class GzFileProvider : FileProvider()
