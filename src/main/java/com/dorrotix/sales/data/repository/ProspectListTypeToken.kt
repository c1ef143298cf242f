/*
 * Gives Gson the full generic type List<Prospect> so it can deserialize prospect lists.
 */
package com.dorrotix.sales.data.repository

import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.model.Prospect

class ProspectListTypeToken : TypeToken<List<Prospect>>()
