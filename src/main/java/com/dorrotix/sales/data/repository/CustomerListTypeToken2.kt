package com.dorrotix.sales.data.repository

import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.model.Customer

/**
 * Captures the same List<Customer> type as CustomerListTypeToken, giving Gson an equal Type.
 */
class CustomerListTypeToken2 : TypeToken<List<Customer>>()
