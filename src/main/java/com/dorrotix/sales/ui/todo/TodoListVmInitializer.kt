package com.dorrotix.sales.ui.todo

import androidx.lifecycle.viewmodel.CreationExtras
import com.dorrotix.sales.data.repository.SalesRepository

/**
 * TodoListViewModel initializer. Extras are ignored, and each call builds a new model on the given
 * repository.
 */
class TodoListVmInitializer(
    private val repository: SalesRepository,
) : (CreationExtras) -> TodoListViewModel {
    override fun invoke(extras: CreationExtras): TodoListViewModel =
        TodoListViewModel(repository)
}
