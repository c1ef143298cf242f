/*
 * Callback that pops the top entry off the given controller's back stack, ignoring popBackStack's
 * Boolean result.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

/** 弹出返回栈。 */
class PopBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
