/*
 * Gives Gson the full generic type List<Product> so it can deserialize product lists.
 */
package com.dorrotix.sales.data.repository

import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.model.Product

class ProductListTypeToken : TypeToken<List<Product>>()
