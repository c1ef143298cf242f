/*
 * Holds the activity form's full state as one value: customer and prospect lists, the current
 * selection or new-outlet fields, activity details, photo, route and submit flags.
 */
package com.dorrotix.sales.ui.activity

import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.data.model.Prospect

/**
 * Every field has a default, so a no-argument instance is a blank form with activityType "visit";
 * weight and order value are held as strings.
 */
data class ActivityFormState(
    val customers: List<Customer> = emptyList(),
    val prospects: List<Prospect> = emptyList(),
    val selectedCustomer: Customer? = null,
    val selectedProspect: Prospect? = null,
    val isNewOutletMode: Boolean = false,
    val clientName: String = "",
    val prospectPic: String = "",
    val prospectPhone: String = "",
    val prospectArea: String = "",
    val activityType: String = "visit",
    val location: String = "",
    val meatWeightKg: String = "",
    val orderValue: String = "",
    val isSalesOrderDone: Boolean = false,
    val buktiPembelianNama: String = "",
    val result: String = "",
    val photoUri: String? = null,
    val photoTimestamp: String? = null,
    val activeRouteId: Int? = null,
    val isGpsActive: Boolean = false,
    val isSubmitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val errorMessage: String? = null
)
