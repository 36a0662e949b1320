package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The values and order match the login click handler, so a retry reuses the same state objects
 * rather than copies.
 */
class MainActivityLambda23(
    private val `$activity`: MainActivity,
    private val `$scope`: CoroutineScope,
    private val `$api`: Api,
    private val `$prefs`: Prefs,
    private val `$serverText$delegate`: MutableState<*>,
    private val `$userText$delegate`: MutableState<*>,
    private val `$passwordText$delegate`: MutableState<*>
) : () -> Any? {
  override operator fun invoke(): Any? = MainActivity.onLoginRetry(`$activity`, `$scope`, `$api`,
      `$prefs`, `$serverText$delegate`, `$userText$delegate`, `$passwordText$delegate`)
}
