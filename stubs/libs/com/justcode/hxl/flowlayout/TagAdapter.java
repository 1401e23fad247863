// Stand-in for the justcode.hxl flowlayout library (not served by any registry): only the members this app calls.
package com.justcode.hxl.flowlayout;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

/** Supplies one tag view per item to a TagFlowLayout. */
public abstract class TagAdapter<T> {
    private List<T> datas;
    private Runnable onDataChanged;

    public TagAdapter(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Shows the given items instead (the same list may be passed after changing it). */
    public void update(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    int getCount() {
        return datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }
}
