/*
 * Predicate that matches any customer whose id equals the given customer's id.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.model.Customer

private class CreatedCustomerFilter(private val created: Customer) : (Customer) -> Boolean {
    override fun invoke(c: Customer): Boolean = c.id == created.id
}
