package com.dorrotix.sales.ui.home

/** Empty callback. */
@Suppress("FunctionName")
private object NoOpHomeAction5Compose : () -> Unit {
    /**
     * A stateless singleton, so every caller shares this one instance.
     */
    override fun invoke() {}
}
