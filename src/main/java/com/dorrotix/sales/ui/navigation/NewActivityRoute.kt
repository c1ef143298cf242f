/*
 * Composable for the new_activity destination. It reads seven optional arguments from the back
 * stack entry, turns the two id arguments into Int, and obtains an ActivityViewModel from
 * viewModel(). It then passes the model and all the values to NewActivityScreen, along with a back
 * callback that pops this entry.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.activity.ActivityViewModel
import com.dorrotix.sales.ui.activity.NewActivityScreen

/**
 * new_activity 路由 composable。
 * 从路由参数解析 customerId / clientName / photoPath / routeId / routeType / targetPurpose / plannedDate，
 * 注入 ActivityViewModel 打开新业务页面。
 */
class NewActivityRoute(
    private val repository: SalesRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Arguments are read as Strings. toIntOrNull means a missing or non-numeric value, such as
        // "abc", gives null instead of throwing.
        val customerId = backStackEntry.arguments?.getString("customerId")?.toIntOrNull()
        // Text arguments stay null when absent, and nothing here decodes or validates them.
        val prefillClientName = backStackEntry.arguments?.getString("clientName")
        val photoPath = backStackEntry.arguments?.getString("photoPath")
        // routeId follows the same rule as customerId: "12" becomes 12, and "" becomes null.
        val routeId = backStackEntry.arguments?.getString("routeId")?.toIntOrNull()
        val routeType = backStackEntry.arguments?.getString("routeType")
        val targetPurpose = backStackEntry.arguments?.getString("targetPurpose")
        val plannedDate = backStackEntry.arguments?.getString("plannedDate")
        // The factory runs only when the current owner holds no ActivityViewModel, so an existing
        // one is reused with its state.
        val activityViewModel: ActivityViewModel = viewModel(
            factory = InitializerViewModelFactoryBuilder().apply {
                addInitializer(ActivityViewModel::class) {
                    ActivityViewModel(repository)
                }
            }.build()
        )
        // Every value may be null, and the screen gets them exactly as parsed.
        NewActivityScreen(
            viewModel = activityViewModel,
            customerId = customerId,
            clientName = prefillClientName,
            initialPhotoPath = photoPath,
            routeId = routeId,
            routeType = routeType,
            targetPurpose = targetPurpose,
            plannedDate = plannedDate,
            onNavigateBack = PopBackAction(navController),
        )
    }
}
