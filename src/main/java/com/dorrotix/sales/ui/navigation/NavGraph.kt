/*
 * Builds the app's navigation host, wiring every screen to one shared SalesRepository and one
 * NavController. Login sends the user to Leaderboard or Home by role and removes itself from the
 * back stack. Home and the to-do list reach the activity form through
 * Screen.NewActivity.createRoute, whose optional arguments default to empty strings. The remaining
 * destinations are helper objects built with the repository and controller, then called with the
 * composable scope and back-stack entry. A rising openChatRequests count lets code outside the
 * graph open Chat.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.home.HomeScreen
import com.dorrotix.sales.ui.login.LoginScreen
import com.dorrotix.sales.ui.login.LoginViewModel
import com.dorrotix.sales.ui.todo.TodoListScreen

/**
 * The startDestination defaults to Login, and a caller can pass another route to skip it. The
 * openChatRequests value is checked only for change and sign, not for how large it is.
 */
@Composable
fun AppNavGraph(
    repository: SalesRepository,
    startDestination: String = Screen.Login.route,
    openChatRequests: Int = 0
) {
    val navController = rememberNavController()

    // Each new request (a message notification tapped) opens Chat
    LaunchedEffect(openChatRequests) {
        // Zero, the default, never navigates, so the first composition stays on the start
        // destination. The effect reruns only when the value changes: passing 3 after 2 pushes
        // Chat again, while recomposing with the same 3 does not.
        if (openChatRequests > 0) navController.navigate(Screen.Chat.route)
    }

    NavHost(navController = navController, startDestination = startDestination) {

        composable(Screen.Login.route) {
            // The factory builds LoginViewModel with the shared repository, because the view model
            // takes it as a constructor argument.
            LoginScreen(
                viewModel = viewModel(factory = viewModelFactory { initializer { LoginViewModel(repository) } }),
                onLoginSuccess = { role ->
                    if (role == "manager") {
                        // Only the exact role "manager" reaches Leaderboard; any other value, such
                        // as an empty string, goes Home. Popping up to Login inclusive drops Login
                        // from the back stack, so Back from either screen does not return to
                        // sign-in.
                        navController.navigate(Screen.Leaderboard.route) { popUpTo(Screen.Login.route) { inclusive = true } }
                    } else {
                        navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route) { inclusive = true } }
                    }
                }
            )
        }

        composable(Screen.Home.route) {
            HomeScreen(
                repository = repository,
                onNavigateToActivity = {
                    navController.navigate(Screen.NewActivity.createRoute())
                },
                onNavigateToActivityForCustomer = { customerId, clientName ->
                    navController.navigate(Screen.NewActivity.createRoute(
                        customerId = customerId,
                        clientName = clientName
                    ))
                },
                onNavigateToTodoList = NavigateToTodoList(navController),
                onNavigateToCustomer = { customerId ->
                    navController.navigate(Screen.Customers.route)
                },
                onNavigateToSettings = NavigateToSettings(navController),
                onNavigateToLeaderboard = NavigateToLeaderboard(navController),
                onNavigateToChat = NavigateToChat(navController),
                onNavigateToProspects = NavigateToProspects(navController)
            )
        }

        composable(Screen.TodoList.route) {
            // A customerId of 0 or below is passed as null, meaning no customer. The plannedDate
            // keeps at most its first ten characters, so a longer string is cut while a shorter
            // one passes whole.
            TodoListScreen(
                repository = repository,
                onNavigateBack = { navController.popBackStack() },
                onCheckIn = { route ->
                    navController.navigate(Screen.NewActivity.createRoute(
                        customerId = route.customerId.takeIf { it > 0 },
                        clientName = route.outletName,
                        routeId = route.id,
                        routeType = route.routeType,
                        targetPurpose = route.targetPurpose,
                        plannedDate = route.plannedDate.take(10)
                    ))
                }
            )
        }

        // Optional arguments: an empty string marks a value that was not given.
        composable(
            route = Screen.NewActivity.route,
            arguments = listOf(
                navArgument("customerId") { type = NavType.StringType; defaultValue = "" },
                navArgument("clientName") { type = NavType.StringType; defaultValue = "" },
                navArgument("photoPath") { type = NavType.StringType; defaultValue = "" },
                navArgument("routeId") { type = NavType.StringType; defaultValue = "" },
                navArgument("routeType") { type = NavType.StringType; defaultValue = "" },
                navArgument("targetPurpose") { type = NavType.StringType; defaultValue = "" },
                navArgument("plannedDate") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStackEntry ->
            // The form takes its own photos (camera launchers); a photoPath argument is attached to it.
            NewActivityRoute(repository, navController)(this, backStackEntry)
        }

        composable(Screen.Customers.route) {
            // Each destination object is created on every composition of this entry with the
            // repository and controller. It is then invoked with this composable scope and the
            // entry, the same way as the activity form.
            CustomerRoute(repository, navController)(this, it)
        }

        composable(Screen.Prospects.route) {
            ProspectDestination(repository, navController)(this, it)
        }

        composable(Screen.Catalog.route) {
            ProductCatalogDestination(repository, navController)(this, it)
        }

        composable(Screen.Leaderboard.route) {
            LeaderboardDestination(repository, navController)(this, it)
        }

        composable(Screen.Chat.route) {
            ChatRouteContent(repository, navController)(this, it)
        }

        composable(Screen.Settings.route) {
            // Sign-out opens Login with the whole back stack cleared (NavigateToLogin), so Back
            // cannot reach screens from the signed-in session.
            SettingsRouteContent(repository, navController)(this, it)
        }
    }
}
