/*
 * Constant provider: each call returns the progress value fixed at construction.
 */
package com.dorrotix.sales.ui.todo

internal class RouteProgressValue(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress
}
