/*
 * Defines the bottom navigation tabs, each with a Russian title and an SVG-style path string for
 * its icon. tabIcon builds the outline and filled vectors from that same path only when each one
 * is first accessed. Each enum entry then caches its own pair.
 */
package online.velsario.minerhub

import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(
    val title: String,
    val path: String,
) {
    Farm("Ферма", "M3.5 10.2 12 3.5l8.5 6.7V19.5a1 1 0 0 1-1 1h-5v-6h-5v6h-5a1 1 0 0 1-1-1z"),
    Flights(
        "Листы",
        "M12 2.8c2.7 2 4.3 5.4 4.3 9.4v3.5H7.7v-3.5c0-4 1.6-7.4 4.3-9.4zM7.7 12.6 5 15.5v3.3l2.7-1.3M16.3 12.6l2.7 2.9v3.3l-2.7-1.3M10.2 19.2h3.6M12 8.3a1.5 1.5 0 1 0 0 3 1.5 1.5 0 0 0 0-3z",
    ),
    Wallets(
        "Кошельки",
        "M4 7.5h14.5a2 2 0 0 1 2 2v8.5a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2zM4 7.5 15.5 4v3.5M16 12.2h4.5v3.6H16a1.8 1.8 0 0 1 0-3.6z",
    ),
    Journal("Журнал", "M6.2 16.2V11a5.8 5.8 0 0 1 11.6 0v5.2l1.6 2h-14.8zM10 20.2a2 2 0 0 0 4 0"),
    More("Ещё", "M6 10.5a1.5 1.5 0 1 1 0 3 1.5 1.5 0 0 1 0-3zM12 10.5a1.5 1.5 0 1 1 0 3 1.5 1.5 0 0 1 0-3zM18 10.5a1.5 1.5 0 1 1 0 3 1.5 1.5 0 0 1 0-3z");

    val outline: ImageVector by lazy { tabIcon(path, false) }
    val filled: ImageVector by lazy { tabIcon(path, true) }
}
