package online.velsario.minerhub

import androidx.compose.runtime.Composer

/**
 * Bundles every value the tab content needs, so it can run later as a (Composer?, Int) function.
 */
internal class TabsContentLambda(
    private val title: String,
    private val subtitle: String,
    private val selected: Boolean,
    private val label: String,
    private val weight: Float,
    private val onSelect: (String) -> Unit,
    private val onAdd: () -> Unit,
    private val onRemove: () -> Unit,
    private val onReset: () -> Unit,
    private val enabled: Boolean,
    private val onChange: (String) -> Unit,
    private val count: Int,
    private val index: Int,
    private val size: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The composer and int flags go last, after the fields in constructor order; tabsLambda's
     * parameters must match this order.
     */
    override fun invoke(p1: Composer?, p2: Int) {
        tabsLambda(
            title,
            subtitle,
            selected,
            label,
            weight,
            onSelect,
            onAdd,
            onRemove,
            onReset,
            enabled,
            onChange,
            count,
            index,
            size,
            p1,
            p2,
        )
    }
}
