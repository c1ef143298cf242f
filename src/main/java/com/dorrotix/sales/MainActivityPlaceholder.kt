package com.dorrotix.sales

import androidx.activity.ComponentActivity

// Stands in for MainActivity.kt (named by NotificationHelper) until that file compiles; delete it
// and its sourceDir line then.
class MainActivity : ComponentActivity()
