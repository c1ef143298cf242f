package com.dorrotix.sales.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Utilitas pemformatan waktu terpusat.
 * Mengunci konversi waktu ke zona waktu operasional utama WIB (Asia/Jakarta / UTC+7).
 */
object DateTimeUtils {

    /**
     * Every WIB formatter and parser in this file uses this zone, so each day and month key is
     * counted from WIB midnight.
     */
    val WIB: TimeZone = TimeZone.getTimeZone("Asia/Jakarta")

    /**
     * Pengambil kalender WIB aktif.
     */
    fun getWibCalendar(): Calendar {
        return Calendar.getInstance(WIB)
    }

    /**
     * Parser Tidak Rapuh (Robust Parser) untuk string ISO 8601 atau format waktu database.
     */
    fun parseUtcIso(isoStr: String?): Date? {
        if (isoStr.isNullOrBlank()) return null
        // SimpleDateFormat reads every S digit as milliseconds: cut a longer fraction to 3 digits
        val normalized = isoStr.replace(Regex("(\\.\\d{3})\\d+"), "$1")

        // Order matters: DateFormat.parse(String) may stop before the end of the text, so a
        // pattern without a zone could accept a zoned string and drop its offset. Patterns with a
        // zone must stay first.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX", // Contoh: 2026-07-10T15:30:31.906353+00:00
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",    // Contoh: 2026-07-10T15:30:31.906+00:00
            "yyyy-MM-dd'T'HH:mm:ssXXX",         // Contoh: 2026-07-10T15:30:31+00:00
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",  // Contoh: 2026-07-10T15:30:31.906353Z
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",     // Contoh: 2026-07-10T15:30:31.906Z
            "yyyy-MM-dd'T'HH:mm:ss'Z'",         // Contoh: 2026-07-10T15:30:31Z
            "yyyy-MM-dd'T'HH:mm:ss",             // Contoh: 2026-07-10T15:30:31
            "yyyy-MM-dd HH:mm:ss"               // Contoh: 2026-07-10 15:30:31
        )

        for (p in patterns) {
            try {
                // A new formatter per attempt keeps SimpleDateFormat instances from being shared
                // between callers.
                val sdf = SimpleDateFormat(p, Locale.US)
                // Gunakan UTC sebagai basis parsi, lalu pemformatan output akan melakukan shift ke WIB
                if (!p.contains("'Z'") && !p.contains("XXX")) {
                    // A string with no zone marker is read as WIB wall time, not UTC.
                    sdf.timeZone = WIB // Fallback default jika tidak ada indikator zona waktu di string
                } else {
                    // With XXX the offset in the string wins; with a literal 'Z' this UTC setting
                    // supplies the zone.
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                }
                val d = sdf.parse(normalized)
                if (d != null) return d
            } catch (e: Exception) {
                // A failed pattern only moves on to the next one. Null comes back only after all
                // of them fail.
                continue
            }
        }
        return null
    }

    /**
     * Memformat waktu ISO menjadi format jam murni WIB: "HH:mm" (Contoh: "16:15").
     */
    fun formatTimeOnlyWib(isoStr: String?): String {
        if (isoStr.isNullOrBlank()) return ""
        val parsed = parseUtcIso(isoStr)
        if (parsed != null) {
            val sdf = SimpleDateFormat("HH:mm", Locale("id", "ID"))
            sdf.timeZone = WIB
            return sdf.format(parsed)
        }
        
        // Cek apakah sudah berupa string jam murni (format '16:15' atau '16.15')
        if (isoStr.length in 4..9 && (isoStr.contains(":") || isoStr.contains("."))) {
            return isoStr
        }
        
        // Fallback parser manual pembaca jam (UTC + 7 jam)
        if (isoStr.length >= 16 && isoStr.contains("T")) {
            try {
                val hour = isoStr.substring(11, 13).toInt()
                val min = isoStr.substring(14, 16)
                // Characters 11 to 12 are read as a UTC hour and only the hour is shifted. For an
                // hour of "20" and minutes of "30", the result is (20 + 7) % 24 = 3, so "03:30".
                // The day is not moved.
                val wibHour = (hour + 7) % 24
                return String.format(Locale.US, "%02d:%s", wibHour, min)
            } catch (e: Exception) {
                return isoStr
            }
        }
        return isoStr
    }

    /**
     * Memformat timestamp lengkap ke format WIB:
     * Contoh: "10 Jul 2026, 22:15 WIB"
     */
    fun formatDateTimeWib(isoStr: String?): String {
        if (isoStr.isNullOrBlank()) return ""
        val parsed = parseUtcIso(isoStr)
        if (parsed != null) {
            val sdf = SimpleDateFormat("dd MMM yyyy, HH:mm 'WIB'", Locale("id", "ID"))
            sdf.timeZone = WIB
            return sdf.format(parsed)
        }
        return isoStr
    }

    /**
     * Memeriksa apakah sebuah timestamp termasuk dalam bulan tertentu berdasarkan kunci bulan WIB ("yyyy-MM").
     */
    fun isSameMonthWib(isoStr: String?, targetMonthKey: String): Boolean {
        // A blank timestamp counts as a match for any month, so undated records stay in monthly
        // lists.
        if (isoStr.isNullOrBlank()) return true // Toleransi default jika tanggal tidak diketahui
        val parsed = parseUtcIso(isoStr)
        if (parsed != null) {
            val sdf = SimpleDateFormat("yyyy-MM", Locale.US)
            sdf.timeZone = WIB
            return sdf.format(parsed) == targetMonthKey
        }
        
        // Fallback string parser langsung
        val clean = isoStr.replace("/", "-").trim()
        if (clean.length >= 7) {
            // The fallback turns '/' into '-' and compares the first 7 characters, so "yyyy/MM/dd"
            // matches the key "yyyy-MM".
            return clean.substring(0, 7) == targetMonthKey
        }
        return true
    }

    /**
     * Memeriksa apakah sebuah timestamp termasuk dalam tanggal tertentu berdasarkan kunci tanggal WIB ("yyyy-MM-dd").
     */
    fun isSameDateWib(isoStr: String?, targetDateKey: String): Boolean {
        // Unlike the month check, a blank timestamp never matches a date.
        if (isoStr.isNullOrBlank()) return false
        val parsed = parseUtcIso(isoStr)
        if (parsed != null) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = WIB
            return sdf.format(parsed) == targetDateKey
        }
        
        // Fallback string parser langsung
        val clean = isoStr.replace("/", "-").trim()
        if (clean.length >= 10) {
            return clean.substring(0, 10) == targetDateKey
        }
        return false
    }
}
