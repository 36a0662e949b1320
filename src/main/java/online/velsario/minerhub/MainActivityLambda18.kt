package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * The JSONObject is handed on as the same instance, so any change onOcApply makes to it is visible
 * to the caller. selectedRigId stays as it was at construction.
 */
class MainActivityLambda18(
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
) : (JSONObject) -> Any? {
  override operator fun invoke(p1: JSONObject): Any? = MainActivity.onOcApply(`$api`,
      `$selectedRigId`, `$scope`, `$rigs$delegate`, `$activity`, `$prefs`, `$selectedRigId$delegate`,
      `$selectedName$delegate`, `$selectedCap$delegate`, `$selectedAccounts$delegate`,
      `$selected$delegate`, p1)
}
