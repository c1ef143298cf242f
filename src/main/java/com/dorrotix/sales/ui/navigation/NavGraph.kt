package com.dorrotix.sales.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.dorrotix.sales.data.repository.SalesRepository

@Composable
fun AppNavGraph(
    repository: SalesRepository,
    startDestination: String = Screen.Login.route
) {
    // rememberNavController keeps one controller across recompositions, so the back stack is not
    // reset on redraw.
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = startDestination) {

        composable(Screen.Login.route) {
            LoginScreen(
                onLoginSuccess = { role ->
                    if (role == "manager") {
                        // "manager" must match exactly. Any other role, including an empty one,
                        // goes to Home. Login is popped inclusively so Back does not return to it
                        // after signing in.
                        navController.navigate(Screen.Leaderboard.route) { popUpTo(Screen.Login.route) { inclusive = true } }
                    } else {
                        navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route) { inclusive = true } }
                    }
                },
                onForgotPassword = { }
            )
        }

        composable(Screen.Home.route) {
            // onNavigateToCustomer ignores the customerId it receives and opens the full customer
            // list.
            HomeScreen(
                onNavigateToActivity = {
                    navController.navigate(Screen.NewActivity.createRoute())
                },
                onNavigateToActivityForCustomer = { customerId, clientName ->
                    navController.navigate(Screen.NewActivity.createRoute(
                        customerId = customerId,
                        clientName = clientName
                    ))
                },
                onNavigateToTodoList = {
                    navController.navigate(Screen.TodoList.route)
                },
                onNavigateToCustomer = { customerId ->
                    navController.navigate(Screen.Customers.route)
                }
            )
        }

        composable(Screen.TodoList.route) {
            TodoListScreen(
                onNavigateBack = { navController.popBackStack() },
                onCheckIn = { customerId, customerName, targetPurpose ->
                    navController.navigate(Screen.NewActivity.createRoute(
                        customerId = customerId,
                        clientName = customerName,
                        routeType = "recurring",
                        targetPurpose = targetPurpose
                    ))
                }
            )
        }

        // Optional arguments: an empty string or -1 marks a value that was not given.
        composable(
            route = Screen.NewActivity.route,
            arguments = listOf(
                navArgument("customerId") { type = NavType.StringType; defaultValue = "" },
                navArgument("clientName") { type = NavType.StringType; defaultValue = "" },
                navArgument("photoPath") { type = NavType.StringType; defaultValue = "" },
                navArgument("routeId") { type = NavType.StringType; defaultValue = "" },
                navArgument("routeType") { type = NavType.StringType; defaultValue = "" },
                navArgument("targetPurpose") { type = NavType.StringType; defaultValue = "" },
                navArgument("plannedDate") { type = NavType.LongType; defaultValue = -1L }
            )
        ) { backStackEntry ->
            val customerId = backStackEntry.arguments?.getString("customerId")?.takeIf { it.isNotEmpty() }
            // Empty strings become null, so an argument passed explicitly as "" reads the same as
            // one left out.
            val clientName = backStackEntry.arguments?.getString("clientName")?.takeIf { it.isNotEmpty() }
            val photoPath = backStackEntry.arguments?.getString("photoPath")?.takeIf { it.isNotEmpty() }
            val routeId = backStackEntry.arguments?.getString("routeId")?.takeIf { it.isNotEmpty() }
            val routeType = backStackEntry.arguments?.getString("routeType")?.takeIf { it.isNotEmpty() }
            val targetPurpose = backStackEntry.arguments?.getString("targetPurpose")?.takeIf { it.isNotEmpty() }
            // getLong never returns null for a present key. The -1 default marks "no date" and is
            // turned into null here, so -1 can never be passed as a real date.
            val plannedDate = backStackEntry.arguments?.getLong("plannedDate")?.takeIf { it != -1L }

            // A non-empty photoPath shows the camera instead of the form. A captured photo opens a
            // new NewActivity entry carrying the path, the customer, the purpose and the planned
            // date.
            if (photoPath != null) {
                CameraPreviewView(
                    onPhotoCaptured = { path -> 
                        navController.navigate(Screen.NewActivity.createRoute(
                            customerId = customerId,
                            clientName = clientName,
                            photoPath = path,
                            targetPurpose = targetPurpose,
                            plannedDate = plannedDate
                        ))
                    },
                    onCancel = { navController.popBackStack() }
                )
            } else {
                // The form receives targetPurpose as preSelectedRouteSubState. onTakePhoto
                // forwards the customer, purpose and date so they survive the round trip through
                // the camera.
                ActivityFormScreen(
                    preSelectedCustomerId = customerId,
                    preSelectedClientName = clientName,
                    preFilledPhotoPath = null,
                    preSelectedRouteId = routeId,
                    preSelectedRouteType = routeType,
                    preSelectedRouteSubState = targetPurpose,
                    preSelectedPlannedDate = plannedDate,
                    onTakePhoto = { 
                        navController.navigate(Screen.NewActivity.createRoute(
                            customerId = customerId,
                            clientName = clientName,
                            targetPurpose = targetPurpose,
                            plannedDate = plannedDate
                        ))
                    },
                    onSaved = { navController.popBackStack() },
                    onCancel = { navController.popBackStack() }
                )
            }
        }

        composable(Screen.Customers.route) {
            CustomersScreen(
                onAddCustomer = { },
                onNavigateToCustomer = { },
                onStartActivity = { customerId, clientName ->
                    navController.navigate(Screen.NewActivity.createRoute(customerId = customerId, clientName = clientName))
                }
            )
        }

        composable(Screen.Prospects.route) {
            ProspectsScreen(onAddProspect = { })
        }

        composable(Screen.Catalog.route) {
            CatalogScreen(onCreateRecommendation = { })
        }

        composable(Screen.Leaderboard.route) {
            LeaderboardScreen(
                onNavigateToProfile = { },
                onNavigateToSalesDetail = { },
                onSendCommunication = { },
                onCreateIncentive = { }
            )
        }

        composable(Screen.Chat.route) {
            ChatScreen(onCreateGroup = { }, onSendMessage = { })
        }

        composable(Screen.Settings.route) {
            // popUpTo(0) with inclusive clears the whole back stack before Login opens, so Back
            // cannot reach screens from the signed-in session.
            SettingsScreen(onLogout = {
                navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            })
        }
    }
}
