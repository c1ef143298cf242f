package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class untuk satu faktur/piutang penjualan daging.
 */
data class InvoiceReceivableItem(
    @SerializedName("id")                  val id: Int = 0,
    @SerializedName("invoice_number")      val invoiceNumber: String,
    @SerializedName("customer_id")         val customerId: Int = 0,
    @SerializedName("customer_code")       val customerCode: String = "",
    @SerializedName("customer_name")       val customerName: String,
    @SerializedName("customer_segment")    val customerSegment: String = "",
    @SerializedName("customer_city")       val customerCity: String = "",
    @SerializedName("customer_phone")      val customerPhone: String = "",
    @SerializedName("contact_person")      val contactPerson: String = "",
    @SerializedName("sales_id")            val salesId: Int? = null,
    @SerializedName("salesman_name")       val salesmanName: String? = null,
    @SerializedName("invoice_date")        val invoiceDate: String = "",
    @SerializedName("due_date")            val dueDate: String = "",
    @SerializedName("payment_term")        val paymentTerm: String = "TOP 14 Hari",
    @SerializedName("total_amount")        val totalAmount: Double = 0.0,
    @SerializedName("paid_amount")         val paidAmount: Double = 0.0,
    @SerializedName("remaining_amount")    val remainingAmount: Double = 0.0,
    @SerializedName("status")              val status: String = "Belum Lunas",
    @SerializedName("meat_items")          val meatItems: String = "",
    @SerializedName("notes")               val notes: String = "",
    @SerializedName("days_until_due")      val daysUntilDue: Int = 0,
    @SerializedName("is_overdue")          val isOverdue: Boolean = false
)
