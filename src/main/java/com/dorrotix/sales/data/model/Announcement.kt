package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

// ── 公告 ──────────────────────────────────────────
data class Announcement(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("author_name") val authorName: String = "",
    @SerializedName("priority") val priority: String = "info",
    @SerializedName("created_at") val createdAt: String? = null,
)
