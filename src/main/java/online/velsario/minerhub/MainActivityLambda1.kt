package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A no-argument click runs onLoginClick with the login form's state. Whatever onLoginClick returns
 * is passed back unchanged.
 */
class MainActivityLambda1(
    private val `$activity`: MainActivity,
    private val `$scope`: CoroutineScope,
    private val `$api`: Api,
    private val `$prefs`: Prefs,
    private val `$serverText$delegate`: MutableState<*>,
    private val `$userText$delegate`: MutableState<*>,
    private val `$passwordText$delegate`: MutableState<*>
) : () -> Any? {
  override operator fun invoke(): Any? = MainActivity.onLoginClick(`$activity`, `$scope`, `$api`,
      `$prefs`, `$serverText$delegate`, `$userText$delegate`, `$passwordText$delegate`)
}
