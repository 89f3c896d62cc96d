// Stand-in for the CityPickerView library (not served here): the picker's configuration (the defaults are all there is).
package com.lljjcoder.citywheel

class CityConfig private constructor() {
    class Builder {
        fun build() = CityConfig()
    }
}
