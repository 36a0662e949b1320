package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * This holds the same values as the autofan handler. The selectedRigId value is frozen at
 * construction and may be null, and its state holder is passed beside it.
 */
class MainActivityLambda16(
    private val `$api`: Api,
    private val `$selectedRigId`: Int?,
    private val `$scope`: CoroutineScope,
    private val `$rigs$delegate`: MutableState<*>,
    private val `$activity`: MainActivity,
    private val `$prefs`: Prefs,
    private val `$selectedRigId$delegate`: MutableState<*>,
    private val `$selectedName$delegate`: MutableState<*>,
    private val `$selectedCap$delegate`: MutableState<*>,
    private val `$selectedAccounts$delegate`: MutableState<*>,
    private val `$selected$delegate`: MutableState<*>
) : (String) -> Any? {
  /**
   * The action string goes last, forwarded with no check here.
   */
  override operator fun invoke(p1: String): Any? = MainActivity.onCommand(`$api`, `$selectedRigId`,
      `$scope`, `$rigs$delegate`, `$activity`, `$prefs`, `$selectedRigId$delegate`,
      `$selectedName$delegate`, `$selectedCap$delegate`, `$selectedAccounts$delegate`,
      `$selected$delegate`, p1)
}
