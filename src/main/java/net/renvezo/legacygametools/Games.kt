/*
 * Names the two supported game packages and checks a package name against them; null is
 * unsupported.
 */
package net.renvezo.legacygametools

object Games {
    const val D4U = "com.bushiroad.d4djddedition"
    const val SEKAI = "com.sega.pjsekai.re"
    @JvmField
    val PACKAGES = arrayOf(D4U, SEKAI)

    @JvmStatic
    fun supported(name: String?): Boolean = name == D4U || name == SEKAI
}
