package com.dorrotix.sales

import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity()
