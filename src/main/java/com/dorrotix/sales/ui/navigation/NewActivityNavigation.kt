/*
 * Builds a new_activity route whose query string holds only the arguments that are present, then
 * navigates to it.
 */
package com.dorrotix.sales.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

internal class NewActivityNavigation(private val navController: NavHostController) :
    (Int?, String?, String?) -> Unit {
    override fun invoke(custId: Int?, clientName: String?, actType: String?) {
            val params = buildList {
                if (custId != null) add("customerId=$custId")
                if (!clientName.isNullOrBlank()) add("clientName=${Uri.encode(clientName)}")
                if (!actType.isNullOrBlank()) add("routeType=${Uri.encode(actType)}")
            }.joinToString("&")
            // For example, custId 5, a blank clientName and actType "call" give
            // new_activity?customerId=5&routeType=call. All three absent gives plain new_activity.
            val route = if (params.isNotEmpty()) "new_activity?$params" else "new_activity"
            navController.navigate(route)
        }
}
