/*
 * Holds the login form in a single StateFlow. Field edits copy the new text into the state and
 * clear any shown error. login checks for blank fields, sets the loading flag, and runs
 * SalesRepository.login in viewModelScope. It then reports the salesman's role to the caller or
 * stores an error message. updateServerUrl writes the trimmed URL to the repository and reads it
 * back into the state.
 */
package com.dorrotix.sales.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * apiBaseUrl defaults to empty, but the view model fills it from the repository when it is
 * created.
 */
data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val isLoginLoading: Boolean = false,
    val errorMessage: String? = null,
    val apiBaseUrl: String = "",
)

class LoginViewModel(private val repository: SalesRepository) : ViewModel() {
    /**
     * The base URL is read once at construction. After that it changes only through
     * updateServerUrl.
     */
    private val _uiState = MutableStateFlow(LoginUiState(apiBaseUrl = repository.getApiBaseUrl()))
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Typing in either field clears errorMessage, so a stale error disappears as soon as the user
     * edits.
     */
    fun onUsernameChange(value: String) = _uiState.update { it.copy(username = value, errorMessage = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, errorMessage = null) }

    /** Signs in through SalesRepository.login; onSuccess gets the salesman's role. */
    fun login(onSuccess: (role: String) -> Unit) {
        // The credentials are taken from this snapshot, so edits made while the request runs do
        // not change what is sent.
        val state = _uiState.value
        // Whitespace-only input counts as blank. The values are not trimmed before they are sent.
        if (state.username.isBlank() || state.password.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Username dan kata sandi wajib diisi") }
            return
        }
        _uiState.update { it.copy(isLoginLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Both outcomes clear isLoginLoading. A failure shows the exception's message, or
            // "Login gagal" when the message is null.
            repository.login(state.username, state.password).fold(
                onSuccess = { salesman ->
                    _uiState.update { it.copy(isLoginLoading = false) }
                    onSuccess(salesman.role)
                },
                onFailure = { e ->
                    _uiState.update { it.copy(isLoginLoading = false, errorMessage = e.message ?: "Login gagal") }
                },
            )
        }
    }

    fun updateServerUrl(url: String) {
        // The state is then refreshed from getApiBaseUrl rather than from the input, so it shows
        // whatever the repository actually stored.
        repository.setApiBaseUrl(url.trim())
        _uiState.update { it.copy(apiBaseUrl = repository.getApiBaseUrl(), errorMessage = null) }
    }
}
