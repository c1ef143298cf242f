package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

// ── 应用版本信息 ────────────────────────────────────
data class AppVersionInfo(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("platform") val platform: String = "android",
    @SerializedName("version_code") val versionCode: Int = 1,
    @SerializedName("version_name") val versionName: String = "1.0.0",
    @SerializedName("download_url") val downloadUrl: String = "/api/app/download",
    @SerializedName("file_size_bytes") val fileSizeBytes: Long = 0,
    @SerializedName("sha256") val sha256: String = "",
    @SerializedName("is_mandatory") val isMandatory: Boolean = false,
    @SerializedName("release_notes") val releaseNotes: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
)
