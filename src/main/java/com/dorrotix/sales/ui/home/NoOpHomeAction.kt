/*
 * Stateless singleton whose invoke has no side effects and returns Unit.
 */
package com.dorrotix.sales.ui.home

/** Empty callback. */
private object NoOpHomeAction : () -> Unit {
    override fun invoke() {}
}
