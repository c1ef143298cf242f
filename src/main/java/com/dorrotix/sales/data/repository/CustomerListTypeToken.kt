/*
 * Captures List<Customer> as a full generic type so Gson can deserialize it despite erasure.
 */
package com.dorrotix.sales.data.repository

import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.model.Customer

class CustomerListTypeToken : TypeToken<List<Customer>>()
