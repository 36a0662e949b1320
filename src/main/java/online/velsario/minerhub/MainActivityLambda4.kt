package online.velsario.minerhub

import androidx.compose.runtime.MutableState

/**
 * This holds no scope or api. onLogout gets only prefs, the activity, and the login, tab, rigs and
 * selection states.
 */
class MainActivityLambda4(
    private val `$prefs`: Prefs,
    private val `$activity`: MainActivity,
    private val `$logged$delegate`: MutableState<*>,
    private val `$tab$delegate`: MutableState<*>,
    private val `$rigs$delegate`: MutableState<*>,
    private val `$selectedRigId$delegate`: MutableState<*>
) : () -> Any? {
  override operator fun invoke(): Any? = MainActivity.onLogout(`$prefs`, `$activity`, `$logged$delegate`,
      `$tab$delegate`, `$rigs$delegate`, `$selectedRigId$delegate`)
}
