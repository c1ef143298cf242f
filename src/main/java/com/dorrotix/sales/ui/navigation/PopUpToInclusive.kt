/*
 * Sets a popUpTo builder's inclusive flag, so the target entry is popped too.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
