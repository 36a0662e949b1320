/*
 * Holds eight line icons as ImageVectors, each made by strokeIcon from an SVG path-data string.
 */
package online.velsario.minerhub

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Because this is a Kotlin object, all properties are created together on first access to Icons2,
 * so each strokeIcon call runs once.
 */
object Icons2 {
    /**
     * Each string chains several subpaths, each starting with M; uppercase commands are absolute
     * and lowercase ones relative.
     */
    val summary: ImageVector = strokeIcon("M4 4h7v7H4zM13 4h7v7h-7zM4 13h7v7H4zM13 13h7v7h-7z")
    val stats:   ImageVector = strokeIcon("M4 20V11M10 20V5M16 20v-8M21 20H3")
    val activity: ImageVector = strokeIcon("M12 7.5V12l3 2M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18z")
    val flight:  ImageVector =
        strokeIcon("M12 2.8c2.7 2 4.3 5.4 4.3 9.4v3.5H7.7v-3.5c0-4 1.6-7.4 4.3-9.4zM7.7 12.6 5 15.5v3.3l2.7-1.3M16.3 12.6l2.7 2.9v3.3l-2.7-1.3M10.2 19.2h3.6")
    val oc:      ImageVector = strokeIcon("M4.5 17a7.5 7.5 0 1 1 15 0M12 17l3.6-5.2M4.5 17h2M17.5 17h2")
    val log:     ImageVector = strokeIcon("M14 3H7a2 2 0 0 0-2 2v14a2 2 0 0 0 2 2h10a2 2 0 0 0 2-2V8zM14 3v5h5M9 13h6M9 17h4")
    val settings: ImageVector = strokeIcon("M12 8.8a3.2 3.2 0 1 0 0 6.4 3.2 3.2 0 0 0 0-6.4zM12 2.5v2.6M12 18.9v2.6M2.5 12h2.6M18.9 12h2.6M5.3 5.3l1.8 1.8M16.9 16.9l1.8 1.8M5.3 18.7l1.8-1.8M16.9 7.1l1.8-1.8")
    val rigs:    ImageVector = strokeIcon("M4 4.5h16v6H4zM4 13.5h16v6H4zM7.5 7.5h.01M7.5 16.5h.01M11 7.5h6M11 16.5h6")
}
