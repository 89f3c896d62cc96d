// Stand-in for the Android-PickerView wheelview library (not served here): told which item the wheel stopped on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
