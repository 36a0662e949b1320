/*
 * Builds the reusable pieces of the screen: a helper that turns path data into a stroked icon, two
 * switchers between sections, a time-series line chart and a key/value row. SectionBar and
 * SectionPills keep no selection of their own. They compare each Section's key with current and
 * report taps through onPick, so the caller must pass the picked key back as current before the
 * highlight moves. LineChart treats times and values as parallel lists, with times in Unix
 * seconds. It scales every value against the series maximum and labels the axis with the first and
 * last timestamps.
 */
package online.velsario.minerhub

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Parses d as path commands in a 24×24 viewport and draws them as an outline only, with no fill, a
 * 1.8-unit stroke and round caps and joins; the stroke is white so that a tint applied by Icon
 * recolours it.
 */
fun strokeIcon(d: String): ImageVector =
    ImageVector.Builder(defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .addPath(
            pathData = addPathNodes(d), fill = null, fillAlpha = 1f,
            stroke = SolidColor(Color.White), strokeAlpha = 1f,
            strokeLineWidth = 1.8f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round
        ).build()

// Full-width switch with an icon and a title for each section.
@Composable
fun SectionBar(items: List<Section>, current: String, onPick: (String) -> Unit) {
    Tile(Modifier.fillMaxWidth(), cornerRadius = 16.dp, padding = PaddingValues(4.dp), depth = 10.dp) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            for (section in items) {
                // Selection is plain key equality: if current matches no key nothing is
                // highlighted, and duplicate keys would all light up.
                val sel = section.key == current
                // The colours fade over 200 ms instead of jumping when current changes.
                val fg by animateColorAsState(if (sel) C.blue else C.muted, tween(200), label = "sec")
                val bg by animateColorAsState(if (sel) C.blueBg else Color.Transparent, tween(200), label = "secbg")
                // Every column gets weight(1f), so the bar is split into equal slots; clip comes
                // before background and clickable so the fill and the touch ripple both follow the
                // rounded corners.
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(bg)
                        .clickable { onPick(section.key) }
                        .padding(vertical = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(section.icon, section.title, Modifier.size(22.dp), tint = fg)
                    Spacer(Modifier.height(3.dp))
                    // maxLines = 1 keeps long titles from making one slot taller than the rest.
                    T(section.title, 9.5.sp, if (sel) FontWeight.ExtraBold else FontWeight.SemiBold, fg, maxLines = 1)
                }
            }
        }
    }
}

@Composable
fun SectionPills(items: List<Section>, current: String, onPick: (String) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The current section's title takes all the width left over by the fixed 36 dp buttons,
        // and it is blank when current matches no key.
        T(items.firstOrNull { it.key == current }?.title ?: "", 16.sp, FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            for (section in items) {
                val sel = section.key == current
                val fg by animateColorAsState(if (sel) C.blue else C.muted, tween(200), label = "pill")
                val bg by animateColorAsState(if (sel) C.blueBg else C.card, tween(200), label = "pillbg")
                val shape = RoundedCornerShape(10.dp)
                Box(
                    Modifier.size(36.dp).clip(shape).background(bg)
                        .border(1.dp, if (sel) C.blue.copy(alpha = 0.55f) else C.edge, shape)
                        .clickable { onPick(section.key) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(section.icon, section.title, Modifier.size(19.dp), tint = fg)
                }
            }
        }
    }
}
@Composable
fun LineChart(title: String, unit: String, times: List<Long>, values: List<Float>, color: Color) {
    Tile(Modifier.fillMaxWidth(), cornerRadius = 18.dp) {
        Column(horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                T(title, 13.sp, FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                // The header shows the latest value, or a dash when the list is empty.
                T(if (values.isEmpty()) "—" else "${fmt(values.last())} $unit", 13.sp, FontWeight.ExtraBold, color)
            }
            Spacer(Modifier.height(10.dp))
            // A line needs at least two points, so shorter series get a placeholder message;
            // otherwise times must be non-empty, because first() and last() below throw on an
            // empty list.
            if (values.size < 2) {
                Box(Modifier.fillMaxWidth().height(110.dp), contentAlignment = Alignment.Center) {
                    T("Нет данных за этот период", 12.sp, FontWeight.SemiBold, C.muted)
                }
            } else {
                // Flooring at 0.001 keeps the division below from dividing by zero, so an all-zero
                // series draws flat along the bottom.
                val max = (values.maxOrNull() ?: 1f).coerceAtLeast(0.001f)
                val grid = C.edge
                Canvas(Modifier.fillMaxWidth().height(110.dp)) {
                    val w = size.width; val h = size.height
                    // Three horizontal grid lines: top, middle and bottom.
                    for (i in 0 until 3) {
                        // With i = 0, 1, 2 the lines sit at y = 0, h/2 and h.
                        val y = i * h / 2f
                        drawLine(grid, Offset(0f, y), Offset(w, y), 1f)
                    }
                    val path = Path().apply {
                        // Points are spaced evenly by index, not by timestamp. For values [2, 4]
                        // with h = 110: the first point is at y = 110 − 0.5·110·0.92 = 59.4 and
                        // the second at 8.8, which leaves 8% headroom at the top.
                        values.forEachIndexed { i, v ->
                            val x = w * i / (values.size - 1)
                            val y = h - (v / max) * h * 0.92f
                            if (i == 0) moveTo(x, y) else lineTo(x, y)
                        }
                    }
                    // Soft area under the curve + the line itself.
                    val fill = Path().apply { addPath(path); lineTo(w, h); lineTo(0f, h); close() }
                    // The fill path repeats the curve and closes down to both bottom corners, then
                    // fades from 28% to 2% alpha.
                    drawPath(fill, Brush.verticalGradient(listOf(color.copy(alpha = 0.28f), color.copy(alpha = 0.02f))))
                    drawPath(path, color, style = Stroke(width = 2.4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
                Spacer(Modifier.height(6.dp))
                Row {
                    T(clock(times.first()), 10.sp, FontWeight.SemiBold, C.dim, modifier = Modifier.weight(1f))
                    // This shows the scaling maximum after the 0.001 floor, not necessarily a raw
                    // value.
                    T("макс ${fmt(max)}", 10.sp, FontWeight.SemiBold, C.dim)
                    Spacer(Modifier.width(10.dp))
                    T(clock(times.last()), 10.sp, FontWeight.SemiBold, C.dim)
                }
            }
        }
    }
}

/**
 * 123.4 gives "123" and 3.14159 gives "3.14"; the decimal separator follows the default locale.
 */
private fun fmt(v: Float) = if (v >= 100) "%.0f".format(v) else "%.2f".format(v)
/**
 * Seconds are multiplied by 1000 into milliseconds and shown as day.month hour:minute in the
 * device time zone.
 */
private fun clock(t: Long): String =
    SimpleDateFormat("dd.MM HH:mm", Locale("ru")).format(Date(t * 1000))

@Composable
fun InfoRow(key: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        T(key, 13.sp, FontWeight.SemiBold, C.muted, modifier = Modifier.weight(1f))
        // An empty value is shown as a dash, and the value is held to one line while the key takes
        // the remaining width.
        T(value.ifEmpty { "—" }, 13.sp, FontWeight.ExtraBold, maxLines = 1)
    }
}
