package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the other rig handlers, this holds no fixed selectedRigId. Both Ints arrive at each call,
 * so a changed selection needs no new instance.
 */
class MainActivityLambda25(
    private val `$api`: Api,
    private val `$scope`: CoroutineScope,
    private val `$rigs$delegate`: MutableState<*>,
    private val `$activity`: MainActivity,
    private val `$prefs`: Prefs,
    private val `$selectedRigId$delegate`: MutableState<*>,
    private val `$selectedName$delegate`: MutableState<*>,
    private val `$selectedCap$delegate`: MutableState<*>,
    private val `$selectedAccounts$delegate`: MutableState<*>,
    private val `$selected$delegate`: MutableState<*>
) : (Int, Int) -> Any? {
  override operator fun invoke(p1: Int, p2: Int): Any? = MainActivity.onRigClick(`$api`, `$scope`,
      `$rigs$delegate`, `$activity`, `$prefs`, `$selectedRigId$delegate`, `$selectedName$delegate`,
      `$selectedCap$delegate`, `$selectedAccounts$delegate`, `$selected$delegate`, p1, p2)
}
