/*
 * Lets the user enter a licence plate and appends it to a stored JSON list of plates. On create,
 * the string held through PropertyBySharedPref is parsed into the in-memory list. Confirming adds
 * the entered text, writes the whole list back as JSON, posts the string through LicensePlateData
 * and closes the screen.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.parking.data.LicensePlateData
import com.melvitia.smartyc.gz.widget.licenseplate.LicensePlateEntryLayout

class LicensePlateEntryActivity : BaseActivity() {

  /**
   * Holds a JSON array of plate strings, and an empty string means nothing is stored yet.
   */
  private var licensePlateString: String by PropertyBySharedPref(default = "")
  private var licensePlateList: MutableList<String> = mutableListOf()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_license_plate_entry)
    title = getString(R.string.add_car)
    // Parsing is skipped for the empty default, and the null check below covers a parse that
    // yields nothing.
    if (licensePlateString.isNotEmpty()) {
      val list: List<String>? = Gson().fromJson<MutableList<String>>(licensePlateString,
          object : TypeToken<ArrayList<String>>() {}.type)
      if (list != null) {
        licensePlateList.addAll(list)
      }
    }
    toolBar?.inflateMenu(R.menu.license_plate_entry)
    toolBar?.setOnMenuItemClickListener {
      if (it.itemId == R.id.confirm_add) {
        val text = findViewById<LicensePlateEntryLayout>(R.id.entry_layout).text
        licensePlateList.add(text)
        // Rewrites the full list, so for example ["A"] becomes ["A","B"] after confirming "B".
        licensePlateString = Gson().toJson(licensePlateList)
        // Publishing before finish lets an observer such as ParkMapViewActivity react to the new
        // plate list.
        LicensePlateData.postValue(licensePlateString)
        finish()
      }
      // Returns true for every menu item, so each click counts as handled.
      true
    }
  }
}
