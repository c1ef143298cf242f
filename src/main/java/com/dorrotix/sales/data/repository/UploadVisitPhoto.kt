/*
 * Uploads a visit photo file as a multipart JPEG part named "photo" and extracts the stored
 * photo's URL from the response map.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/** Upload foto visit, kembalikan URL foto dari backend. */
suspend fun uploadVisitPhoto(file: File): Result<String> = try {
    val mediaType = "image/jpeg".toMediaType()
    val reqBody = file.asRequestBody(mediaType)
    val part = MultipartBody.Part.createFormData("photo", file.name, reqBody)
    val resp = ApiClient.service.uploadVisitPhoto(part)
    if (resp.isSuccessful && resp.body() != null) {
        // photo_url wins over url; if both are missing or not strings, the blank result is
        // reported as a failure.
        val body = resp.body()!!
        // Ambil "photo_url"; jika tidak ada, pakai "url"
        val url = (body["photo_url"] as? String)
            ?: (body["url"] as? String)
            ?: ""
        if (url.isNotBlank()) Result.success(url)
        else Result.failure(Exception("URL foto kosong dalam respons server"))
    } else {
        // Error statuses and missing bodies both report the HTTP code.
        Result.failure(Exception("Gagal upload foto visit: HTTP ${resp.code()}"))
    }
} catch (e: Exception) {
    Result.failure(e)
}
