// Stand-in for the CityPickerView library (not served here): the province, city and district a pick is made of.
package com.lljjcoder.bean

class ProvinceBean(val id: String, val name: String)

class CityBean(val id: String, val name: String)

class DistrictBean(val id: String, val name: String)
