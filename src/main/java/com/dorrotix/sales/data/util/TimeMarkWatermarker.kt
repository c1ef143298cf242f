/*
 * Writes a new JPEG under filesDir/visit_photos with up to three text lines drawn at the bottom
 * left, and returns the file's path. The file-path entry decodes the file and hands the bitmap to
 * the bitmap entry. When decoding fails, it copies the source file unchanged instead.
 */
package com.dorrotix.sales.data.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Menandai foto bukti dengan tanggal/jam, nama klien dan lokasi, lalu menyimpannya sebagai JPEG di
 * penyimpanan aplikasi. Mengembalikan path absolut file hasil.
 */
object TimeMarkWatermarker {

    fun stampWatermarkFromFile(path: String, context: Context, clientName: String, location: String): String {
        val bitmap = BitmapFactory.decodeFile(path)
            ?: return File(path).copyTo(newPhotoFile(context), overwrite = true).absolutePath
        return stampWatermark(bitmap, context, clientName, location)
    }

    fun stampWatermark(bitmap: Bitmap, context: Context, clientName: String, location: String): String {
        val stamped = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: bitmap
        val canvas = Canvas(stamped)
        // Text scales with the photo width, with 12 px as the floor: a 1400 px wide photo gives
        // 1400 / 28 = 50 px.
        val textSize = (stamped.width / 28f).coerceAtLeast(12f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.textSize = textSize
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
        }
        val lines = listOf(
            SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale("id", "ID")).format(Date()),
            clientName,
            location
        ).filter { it.isNotBlank() }
        // Blank lines are dropped first, so the block is placed by the lines kept: with 3 lines
        // and a text size of 50, the baselines fall at height - 125, height - 75 and height - 25.
        var y = stamped.height - textSize * (lines.size - 0.5f)
        for (line in lines) {
            canvas.drawText(line, textSize / 2, y, paint)
            y += textSize
        }
        val out = newPhotoFile(context)
        FileOutputStream(out).use { stamped.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return out.absolutePath
    }

    private fun newPhotoFile(context: Context): File {
        val dir = File(context.filesDir, "visit_photos").apply { mkdirs() }
        return File(dir, "visit_${System.currentTimeMillis()}.jpg")
    }
}
