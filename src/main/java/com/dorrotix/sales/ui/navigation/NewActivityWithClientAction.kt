package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController
import java.net.URLEncoder

/**
 * 跳转 new_activity 路由。
 * 透传 clientName（URL 编码，失败时用原值）和 routeType。
 */
class NewActivityWithClientAction(
    private val navController: NavHostController,
) : (String, String) -> Unit {
    override fun invoke(clientName: String, routeType: String) {
        // Encoding stops &, = and spaces in the name from breaking the query. URLEncoder's + for
        // a space becomes %20, since navigation decodes query values without turning + back.
        val encName = try {
            URLEncoder.encode(clientName, "UTF-8").replace("+", "%20")
        } catch (_: Exception) {
            clientName
        }
        navController.navigate(
            "new_activity?clientName=$encName&routeType=$routeType"
        )
    }
}
