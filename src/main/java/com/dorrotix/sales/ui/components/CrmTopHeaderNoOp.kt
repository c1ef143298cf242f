/*
 * A stateless function object whose invoke does nothing, usable as a default callback.
 */
package com.dorrotix.sales.ui.components

private object CrmTopHeaderNoOp : () -> Unit {
    override fun invoke() = Unit
}
