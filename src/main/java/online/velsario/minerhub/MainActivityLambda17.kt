package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * This shares the rig-detail values. The Int goes to onFlightChange as given, with no range check,
 * after the possibly null selectedRigId fixed at construction.
 */
class MainActivityLambda17(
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
) : (Int) -> Any? {
  override operator fun invoke(p1: Int): Any? = MainActivity.onFlightChange(`$api`, `$selectedRigId`,
      `$scope`, `$rigs$delegate`, `$activity`, `$prefs`, `$selectedRigId$delegate`,
      `$selectedName$delegate`, `$selectedCap$delegate`, `$selectedAccounts$delegate`,
      `$selected$delegate`, p1)
}
