package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Only this handler holds the logs state. Scope comes first, then api, rigs and selection, so
 * positional construction must follow this list, not the other rig handlers' order.
 */
class MainActivityLambda26(
    private val `$scope`: CoroutineScope,
    private val `$api`: Api,
    private val `$rigs$delegate`: MutableState<*>,
    private val `$selectedRigId$delegate`: MutableState<*>,
    private val `$prefs`: Prefs,
    private val `$activity`: MainActivity,
    private val `$selectedName$delegate`: MutableState<*>,
    private val `$selectedCap$delegate`: MutableState<*>,
    private val `$selectedAccounts$delegate`: MutableState<*>,
    private val `$selected$delegate`: MutableState<*>,
    private val `$logs$delegate`: MutableState<*>
) : () -> Any? {
  override operator fun invoke(): Any? = MainActivity.onRefresh(`$scope`, `$api`, `$rigs$delegate`,
      `$selectedRigId$delegate`, `$prefs`, `$activity`, `$selectedName$delegate`,
      `$selectedCap$delegate`, `$selectedAccounts$delegate`, `$selected$delegate`,
      `$logs$delegate`)
}
