package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * selectedRigId is fixed when this object is built and may be null. If the selection changes, a
 * new instance is needed, or onAutofanChange still receives the old id.
 */
class MainActivityLambda11(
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
) : (Boolean) -> Any? {
  override operator fun invoke(p1: Boolean): Any? =
      MainActivity.onAutofanChange(`$api`, `$selectedRigId`, `$scope`, `$rigs$delegate`, `$activity`,
      `$prefs`, `$selectedRigId$delegate`, `$selectedName$delegate`, `$selectedCap$delegate`,
      `$selectedAccounts$delegate`, `$selected$delegate`, p1)
}
