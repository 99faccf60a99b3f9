/*
 * Formats and shifts calendar dates as yyyy-MM-dd strings in the device's default time zone.
 */
package com.priterel.app.data

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** 日期工具（YYYY-MM-DD，按日历天对齐） */
object Dates {
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    fun today(): String = fmt.format(Calendar.getInstance().time)
    fun plusDays(base: String, days: Int): String {
        val cal = Calendar.getInstance()
        // parse throws on a string not in this format.
        cal.time = fmt.parse(base)!!
        // Adding days carries over month and year ends.
        cal.add(Calendar.DAY_OF_YEAR, days)
        return fmt.format(cal.time)
    }
    fun todayPlus(days: Int): String = plusDays(today(), days)
}
