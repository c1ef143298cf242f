/*
 * Holds one row of a ranked customer list: its position, name and volume in kilograms.
 */
package com.dorrotix.sales.ui.home

data class TopCustomerItem(
    val rank: Int,
    val name: String,
    val volumeKg: Double
)
