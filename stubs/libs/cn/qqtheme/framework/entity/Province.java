// Stand-in for AndroidPicker (not served by any registry): only the members this app calls.
package cn.qqtheme.framework.entity;

/** The app only has Gson build lists of these from an asset and reads none of their fields. */
public class Province {
}
