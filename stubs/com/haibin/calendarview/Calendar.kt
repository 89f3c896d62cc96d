// Stand-in for the CalendarView library (not served here): a picked day (month counted from 1).
package com.haibin.calendarview

class Calendar {
    var year = 0
    var month = 0
    var day = 0
}
