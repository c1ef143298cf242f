/*
 * Captures List<ActivityItem> as a full generic type so Gson can read and write such lists despite
 * erasure.
 */
package com.dorrotix.sales.data.repository

import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.model.ActivityItem

class OfflineQueueTypeToken : TypeToken<List<ActivityItem>>()
