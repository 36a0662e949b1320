/*
 * Builds the app's shared Compose look: a variable-weight font family, a Material 3 theme, and
 * small building blocks such as text, raised tiles, stat cells, coin chips, pills, buttons and
 * warning flags. Colours come from C, and C.dark both picks the light or dark colour scheme and is
 * passed to neuSurface for every raised surface. Stat cells send their values through FitValue,
 * which shrinks its own font size over repeated layout passes until the text fits, and send their
 * labels through Caps. The coin helpers map a ticker, ignoring case, to a colour pair and an
 * optional drawable, and CoinChip combines the two.
 */
package online.velsario.minerhub

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Five weights, all built from the single R.font.inter resource. Each sets the weight axis to its
 * own value, so SemiBold renders at 550 and Bold at 650 rather than at the nominal 600 and 700.
 */
val Manrope: FontFamily = FontFamily(
    inter(FontWeight.Normal, 400),
    inter(FontWeight.Medium, 500),
    inter(FontWeight.SemiBold, 550),
    inter(FontWeight.Bold, 650),
    inter(FontWeight.ExtraBold, 720),
)

/**
 * Display is the same family object as Manrope, so headings and body text share one font.
 */
val Display: FontFamily = Manrope

/**
 * The FontWeight is what Compose matches when picking a font from the family. The axis value is
 * what the variable font actually draws.
 */
private fun inter(weight: FontWeight, axis: Int): Font = Font(
    resId = R.font.inter,
    weight = weight,
    variationSettings = FontVariation.Settings(FontVariation.weight(axis)),
)

/**
 * Both schemes map the same C colours to the same roles, so the only thing C.dark changes is which
 * Material builder fills in the roles left unset.
 */
@Composable
fun MinerHubTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (C.dark)
            darkColorScheme(
                primary = C.green, onPrimary = C.greenInk,
                background = C.bg, onBackground = C.text,
                surface = C.card, onSurface = C.text,
                error = C.red,
            )
        else
            lightColorScheme(
                primary = C.green, onPrimary = C.greenInk,
                background = C.bg, onBackground = C.text,
                surface = C.card, onSurface = C.text,
                error = C.red,
            ),
        typography = MaterialTheme.typography.copy(
            bodyLarge = TextStyle(fontFamily = Manrope, fontSize = 15.sp),
            bodyMedium = TextStyle(fontFamily = Manrope, fontSize = 14.sp),
            labelLarge = TextStyle(fontFamily = Manrope, fontWeight = FontWeight.Bold, fontSize = 14.sp),
        ),
        content = content,
    )
}

/** Text in the app font, ellipsized when it runs past maxLines. */
@Composable
fun T(
    text: String,
    fontSize: TextUnit = 14.sp,
    weight: FontWeight = FontWeight.SemiBold,
    color: Color = C.text,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    align: TextAlign? = null,
) {
    // The ellipsis only shows when maxLines is set. With the default Int.MAX_VALUE, the text wraps
    // as far as it needs to.
    Text(
        text = text,
        fontSize = fontSize,
        fontWeight = weight,
        fontFamily = Manrope,
        color = color,
        textAlign = align,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        modifier = modifier,
    )
}

/** [T] in the form the GPU table calls it, with the weight named `fontWeight` as in Text. */
@Composable
fun T(text: String, fontSize: TextUnit, fontWeight: FontWeight, color: Color, maxLines: Int) =
    T(text, fontSize, weight = fontWeight, color = color, maxLines = maxLines)

/**
 * Raised card surface. The fill colour animates on change; corner radius is
 * at least 20dp and depth is kept between 6dp and 12dp.
 */
@Composable
fun Tile(
    modifier: Modifier = Modifier,
    color: Color = C.card,
    cornerRadius: Dp = 18.dp,
    padding: PaddingValues = PaddingValues(14.dp),
    borderColor: Color? = null,
    edge: Color = C.edge,
    depth: Dp = 18.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The fill is animated, so a tile that changes state fades to its new colour over 350ms
    // instead of jumping.
    val fill by animateColorAsState(color, tween(350), label = "tile")
    // The clamps override the caller. StatTile's 16.dp corner becomes 20dp, and the default 18.dp
    // depth becomes 12dp.
    val surface = modifier.neuSurface(
        fill, cornerRadius.coerceAtLeast(20.dp),
        C.dark, depth = depth.coerceIn(6.dp, 12.dp),
    )
    // Without onClick the modifier gets no click handling, so the tile draws no ripple and takes
    // no touch.
    val tap = if (onClick != null) Modifier.clickable { onClick() } else Modifier
    // clickable is chained before padding, so the padded area is part of the tap target.
    Box(
        surface.then(tap).padding(padding),
    ) { content() }
}

@Composable
fun RowScope.StatTile(label: String, value: String, accent: Color = C.text) {
    // weight(1f) makes sibling StatTiles in one Row share its width equally.
    Tile(Modifier.weight(1f), cornerRadius = 16.dp, padding = PaddingValues(horizontal = 8.dp, vertical = 14.dp),
        depth = 12.dp) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // An empty value is shown as "—". Both empty and "—" are drawn dim instead of in the
            // accent colour.
            FitValue(value.ifEmpty { "—" },
                if (value.isEmpty() || value == "—") C.dim else accent)
            Spacer(Modifier.height(4.dp))
            Caps(label)
        }
    }
}

@Composable
fun RowScope.MiniStat(label: String, value: String, accent: Color = C.text, weight: Float = 1f) {
    // A value such as "— H/s" also counts as empty. Only the bare "—" is shown, so no unit appears
    // without a number.
    val empty = value.isEmpty() || value == "—" || value.startsWith("— ")
    Box(
        Modifier
            .weight(weight)
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(C.gpuTile)
            .border(1.dp, C.edge, RoundedCornerShape(8.dp))
            .padding(horizontal = 6.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The value is capped at 15sp here, against FitValue's default of 20sp, to suit the
            // smaller cell.
            FitValue(if (empty) "—" else value,
                if (empty) C.dim else accent, biggest = 15.sp)
            Spacer(Modifier.height(2.dp))
            // Locale.ROOT keeps the uppercasing independent of the device language.
            Text(
                text = label.uppercase(Locale.ROOT),
                color = C.muted,
                fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = Manrope,
                letterSpacing = 0.8.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * d is SVG path data on a 24×24 viewport. The white fill is a base colour that Icon's tint
 * replaces, as ToolButton does.
 */
fun glyph(d: String): ImageVector = ImageVector.Builder(
    defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = 24f, viewportHeight = 24f,
).addPath(
    pathData = addPathNodes(d), fill = SolidColor(Color.White),
).build()

/** Round tool button with a tinted icon. */
@Composable
fun ToolButton(icon: ImageVector, label: String, active: Boolean = false, danger: Boolean = false, onClick: () -> Unit) {
    val shape = CircleShape
    // active is checked first, so a button that is both active and danger is tinted green.
    val tint = when {
        active -> C.green
        danger -> C.red
        else -> C.blue
    }
    Box(
        Modifier
            .size(46.dp)
            .neuSurface(if (active) C.violetBg else C.card, 100.dp, C.dark, depth = 7.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, label, modifier = Modifier.size(21.dp), tint = tint)
    }
}

/**
 * Only the exact tickers are matched after uppercasing. "PEARL" gets the pearl icon from coinIcon
 * but falls through to the yellow pair here.
 */
fun coinColors(coin: String): Pair<Color, Color> = when (coin.uppercase(Locale.ROOT)) {
    "PRL" -> C.blueBg to C.blue
    "QTC" -> C.violetBg to C.violet
    "XMR" -> C.amberBg to C.amber
    else -> C.yellowBg to C.yellow
}

/**
 * Several aliases share one drawable. A null result means CoinChip shows the ticker alone.
 */
fun coinIcon(coin: String): Int? = when (coin.uppercase(Locale.ROOT)) {
    "PRL", "PEARL" -> R.drawable.coin_pearl
    "QTC", "QUAN", "QUANTUS" -> R.drawable.coin_quantus
    "XMR" -> R.drawable.coin_xmr
    "XTM" -> R.drawable.coin_xtm
    "EPIC" -> R.drawable.coin_epic
    "ZEPH" -> R.drawable.coin_zeph
    else -> null
}

/** Coin chip: glyph + ticker, tinted in the coin's colours. */
@Composable
fun CoinChip(coin: String, fontSize: TextUnit = 11.sp) {
    val (bg, fg) = coinColors(coin)
    Row(
        Modifier.clip(RoundedCornerShape(7.dp)).background(bg).padding(start = 4.dp, end = 7.dp, top = 3.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer sits inside let, so coins without an icon get no leading gap.
        coinIcon(coin)?.let { res ->
            Image(
                painterResource(res), null, Modifier.size(15.dp),
                // The Pearl mark is tinted with the text colour.
                colorFilter = if (res == R.drawable.coin_pearl)
                    ColorFilter.tint(C.text) else null,
            )
            Spacer(Modifier.width(4.dp))
        }
        // The label is cut to four characters, so "QUANTUS" shows as "QUAN".
        Text(coin.uppercase(Locale.ROOT).take(4), fontSize = fontSize, fontWeight = FontWeight.ExtraBold, fontFamily = Manrope, color = fg, maxLines = 1)
    }
}

/** Uppercase caption kicker. */
@Composable
fun Caps(text: String, color: Color = C.muted) {
    Text(
        text.uppercase(Locale.ROOT), color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold, fontFamily = Manrope,
        letterSpacing = 1.2.sp,
        maxLines = 1,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Single-line stat value that shrinks by 10% per layout pass while it
 *  overflows, until it is at about 55% of `biggest`. */
@Composable
fun FitValue(
    value: String, color: Color,
    biggest: TextUnit = 20.sp,
) {
    // Keying remember on value resets the scale to 1 whenever the text changes, so a short new
    // value is not stuck at the size a long one needed.
    val step = remember(value) { mutableStateOf(1f) }
    // The split is at the last space, so "1 234 H/s" keeps "1 234" as the number and " H/s" as the
    // unit.
    val unitIdx = value.lastIndexOf(' ')
    val text = buildAnnotatedString {
        // "<number> <unit>": the unit is drawn smaller and muted.
        if (unitIdx > 0 && value.substring(0, unitIdx).any { it.isDigit() }) {
            // Splitting happens only when the part before the space has a digit. "Not set" is
            // drawn whole in one style.
            val head = value.substring(0, unitIdx)
            append(head)
            // At full scale with the 20sp default, the unit is 9sp. It shrinks in step with the
            // number.
            val unitSize = biggest * (step.value * 0.45f)
            withStyle(SpanStyle(color = C.muted, fontSize = unitSize, fontWeight = FontWeight.Bold)) {
                // The tail keeps its leading space, so the gap is drawn in the smaller unit size.
                val tail = value.substring(unitIdx)
                append(tail)
            }
        } else {
            append(value)
        }
    }
    // Each overflowing layout multiplies step by 0.9, and the state change triggers another
    // layout. The sequence runs 1, 0.9, 0.81, 0.729, 0.656, 0.590, 0.531. It stops once step is at
    // or below 0.55, so the smallest size is about 53% of biggest, and the text may still be
    // clipped there.
    Text(text, color = color, fontSize = biggest * step.value, fontWeight = FontWeight.ExtraBold,
        fontFamily = Manrope, textAlign = TextAlign.Center,
        softWrap = false, maxLines = 1,
        onTextLayout = { if (it.hasVisualOverflow && step.value > 0.55f) step.value *= 0.9f })
}

@Composable
fun Pill(text: String, dotColor: Color, background: Color = C.card, textColor: Color = C.text,
         pulsing: Boolean = false) {
    // The transition always runs. pulsing only decides whether its alpha is applied to the dot.
    val inf = rememberInfiniteTransition(label = "pulse")
    // The alpha goes from 1 down to 0.35 in one second, then back up, repeating without end.
    val alpha by inf.animateFloat(1f, 0.35f, infiniteRepeatable(tween(1000), RepeatMode.Reverse), label = "a")
    Row(
        Modifier.clip(CircleShape).background(background).padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The size is set before clip and background, so the dot is an 8dp circle whatever the
        // text height.
        Box(Modifier.size(8.dp).alpha(if (pulsing) alpha else 1f).clip(CircleShape).background(dotColor))
        Spacer(Modifier.width(7.dp))
        T(text, 12.sp, FontWeight.Bold, textColor, maxLines = 1)
    }
}

/** Rounded button; when disabled the surface and label are faded. */
@Composable
fun PillButton(text: String, color: Color, textColor: Color, modifier: Modifier = Modifier,
               height: Dp = 46.dp, enabled: Boolean = true, onClick: () -> Unit) {
    // When disabled, the fill drops to 40% alpha and clicks are ignored through clickable(enabled
    // = false), not by skipping the handler.
    Box(
        modifier.height(height)
            .neuSurface(if (enabled) color else color.copy(alpha = 0.4f), 100.dp, C.dark, depth = 5.dp)
            .clickable(enabled = enabled) { onClick() }.padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label fades to 50% alpha when disabled, slightly less than the surface.
        T(text, 14.sp, FontWeight.ExtraBold, if (enabled) textColor else textColor.copy(alpha = 0.5f), maxLines = 1)
    }
}

/** At most two flags on one row; nothing when the list is empty. Problem
 *  keys are red, "stopped" is muted, anything else amber. */
@Composable
fun Flags(flags: List<Pair<String, String>>) {
    // Returning early emits nothing, so an empty list leaves no empty row or spacing behind.
    if (flags.isEmpty()) return
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // Flags past the second are dropped. For example, [offline, stopped, hot] shows only a red
        // "offline" flag and a muted "stopped" flag.
        for ((key, text) in flags.take(2)) {
            // The set is rebuilt for each flag. Any key outside it other than "stopped" falls to
            // the amber style.
            val red = key in setOf("offline", "hot", "miner", "zero", "pool", "wait", "noshare")
            Box(
                Modifier.clip(RoundedCornerShape(8.dp))
                    .background(if (red) C.redBg else if (key == "stopped") C.card2 else C.amberBg)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                T(text, 11.sp, FontWeight.Bold,
                    if (red) C.red else if (key == "stopped") C.muted else C.amber,
                    maxLines = 1)
            }
        }
    }
}
