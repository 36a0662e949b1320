package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Parameters start with scope, unlike the login click handler. The three MutableState slots share
 * one type, so swapping them still compiles.
 */
class MainActivityLambda10(
    private val `$scope`: CoroutineScope,
    private val `$serverText$delegate`: MutableState<*>,
    private val `$userText$delegate`: MutableState<*>,
    private val `$api`: Api,
    private val `$prefs`: Prefs,
    private val `$activity`: MainActivity,
    private val `$passwordText$delegate`: MutableState<*>
) : (String, String, Boolean) -> Any? {
  override operator fun invoke(p1: String, p2: String, p3: Boolean): Any? =
      MainActivity.onLoginSubmit(`$scope`, `$serverText$delegate`, `$userText$delegate`, `$api`,
      `$prefs`, `$activity`, `$passwordText$delegate`, p1, p2, p3)
}
