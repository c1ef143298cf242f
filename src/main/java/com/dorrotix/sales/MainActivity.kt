/*
 * Starts the app by building the repository, creating the notification channels, asking for any
 * location and notification permissions not yet granted, and showing the navigation graph. The
 * graph starts at Home or Login, depending on the repository's login state. The launch intent and
 * any later intent that points at chat bump a counter held in Compose state. Because setContent
 * reads that counter, each bump recomposes the graph with the new count.
 */
package com.dorrotix.sales

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.ContextCompat
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.navigation.AppNavGraph
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.ui.theme.DorroTixSalesTheme
import com.dorrotix.sales.util.NotificationHelper

/** The launcher activity: one SalesRepository for the whole app, the theme and the navigation graph. */
class MainActivity : ComponentActivity() {
    /** Counts the requests to open Chat (from a message notification); AppNavGraph follows it. */
    private val openChatRequests = mutableIntStateOf(0)

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires; the empty callback means grants and denials are not acted on here.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = SalesRepository(applicationContext)
        NotificationHelper.initChannels(this)
        requestMissingPermissions()
        handleOpenChat(intent)
        // Chosen once per onCreate, so logging in or out later does not change the start screen.
        val startDestination = if (repository.isLoggedIn()) Screen.Home.route else Screen.Login.route
        setContent {
            DorroTixSalesTheme {
                AppNavGraph(repository, startDestination = startDestination, openChatRequests = openChatRequests.intValue)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleOpenChat(intent)
    }

    private fun handleOpenChat(intent: Intent?) {
        if (intent?.action == NotificationHelper.ACTION_OPEN_CHAT ||
            intent?.getStringExtra(NotificationHelper.EXTRA_TARGET_ROUTE) == Screen.Chat.route
        ) {
            openChatRequests.intValue++
        }
    }

    private fun requestMissingPermissions() {
        val wanted = buildList {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            // The notification permission exists only from API 33 (TIRAMISU), so older devices are
            // asked for location alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (wanted.isNotEmpty()) permissionRequest.launch(wanted.toTypedArray())
    }
}
