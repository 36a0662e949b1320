package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * This takes the same values, in the same order, as the submit handler. Its single string goes to
 * onCredentialInput unchanged, even when empty.
 */
class MainActivityLambda2(
    private val `$scope`: CoroutineScope,
    private val `$serverText$delegate`: MutableState<*>,
    private val `$userText$delegate`: MutableState<*>,
    private val `$api`: Api,
    private val `$prefs`: Prefs,
    private val `$activity`: MainActivity,
    private val `$passwordText$delegate`: MutableState<*>
) : (String) -> Any? {
  override operator fun invoke(p1: String): Any? = MainActivity.onCredentialInput(`$scope`,
      `$serverText$delegate`, `$userText$delegate`, `$api`, `$prefs`, `$activity`,
      `$passwordText$delegate`, p1)
}
