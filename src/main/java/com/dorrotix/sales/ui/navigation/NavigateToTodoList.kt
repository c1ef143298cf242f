package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToTodoList(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.TodoList.route)
    }
}
