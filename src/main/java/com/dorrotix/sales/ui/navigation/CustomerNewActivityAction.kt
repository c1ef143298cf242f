/*
 * Function object that takes a customer id and name and navigates to the new-activity screen,
 * putting both into the route built by Screen.NewActivity.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

/** 从客户列表新建业务时导航到 new_activity 路由。 */
class CustomerNewActivityAction(
    private val navController: NavHostController,
) : (Int, String) -> Unit {
    override fun invoke(customerId: Int, customerName: String) {
        navController.navigate(Screen.NewActivity.createRoute(customerId = customerId, clientName = customerName))
    }
}
