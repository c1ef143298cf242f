/*
 * Defines the app's navigation routes as one sealed class, so every route string is kept in one
 * place. Most screens are objects with a fixed route. NewActivity declares a pattern with seven
 * optional query arguments and offers createRoute to fill in only the given ones.
 */
package com.dorrotix.sales.ui.navigation

import android.net.Uri

/** The app's routes (NavGraph and the NavigateTo* actions). */
sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Home : Screen("home")
    data object TodoList : Screen("todo_list")
    data object Customers : Screen("customer_list")
    data object Prospects : Screen("prospects")
    data object Catalog : Screen("catalog")
    data object Leaderboard : Screen("leaderboard")
    data object Chat : Screen("chat")
    data object Settings : Screen("settings")

    /**
     * The placeholder names in this pattern must match the keys that createRoute emits, or the
     * navigated screen will not receive them.
     */
    data object NewActivity : Screen(
        "new_activity?customerId={customerId}&clientName={clientName}&photoPath={photoPath}" +
            "&routeId={routeId}&routeType={routeType}&targetPurpose={targetPurpose}&plannedDate={plannedDate}"
    ) {
        /** Values are URL-encoded; nulls and blanks are left out. plannedDate is "yyyy-MM-dd". */
        fun createRoute(
            customerId: Int? = null,
            clientName: String? = null,
            photoPath: String? = null,
            routeId: Int? = null,
            routeType: String? = null,
            targetPurpose: String? = null,
            plannedDate: String? = null,
        ): String {
            // Example: createRoute(customerId = 5, clientName = "Toko A") keeps only those two
            // pairs and gives "new_activity?customerId=5&clientName=Toko%20A", because Uri.encode
            // turns the space into %20.
            val params = listOf(
                "customerId" to customerId?.toString(),
                "clientName" to clientName,
                "photoPath" to photoPath,
                "routeId" to routeId?.toString(),
                "routeType" to routeType,
                "targetPurpose" to targetPurpose,
                "plannedDate" to plannedDate,
            ).filter { !it.second.isNullOrBlank() }
                .joinToString("&") { "${it.first}=${Uri.encode(it.second)}" }
            // When no argument is given, the bare route is returned without a question mark.
            return if (params.isEmpty()) "new_activity" else "new_activity?$params"
        }
    }
}
