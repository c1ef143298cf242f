package com.dorrotix.sales.ui.theme

import androidx.compose.material3.Typography

// Material 3's default type scale
val appTypography = Typography()
