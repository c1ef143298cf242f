/*
 * Navigation options that pop up to destination id 0 inclusively before navigating.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopUpToRootOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0, PopUpToInclusive)
    }
}
