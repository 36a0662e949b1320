package online.velsario.minerhub

/** true, если `a` новее `b` (оба вида "x.y.z"). Сравнение по числам, не по строкам. */
fun newer(a: String, b: String): Boolean {
    // Non-numeric and missing parts count as 0, so "1.2" equals "1.2.0" and returns false.
    val pa = a.split('.').map { it.toIntOrNull() ?: 0 }
    val pb = b.split('.').map { it.toIntOrNull() ?: 0 }
    val n = maxOf(pa.size, pb.size)
    for (i in 0 until n) {
        val d = (pa.getOrElse(i) { 0 }) - (pb.getOrElse(i) { 0 })
        if (d != 0) return d > 0
    }
    return false
}
