/*
 * Loads the legacycompat native library and exposes its JNI functions as static methods; load must
 * run first, otherwise calling any external function throws UnsatisfiedLinkError.
 */
package net.renvezo.legacygametools.nativebridge

internal object NativeBindings {
    @JvmStatic
    fun load() {
        System.loadLibrary("legacycompat")
    }

    @JvmStatic
    external fun configure(enabled: Boolean)

    @JvmStatic
    external fun configureGrpcCa(path: String)

    @JvmStatic
    external fun configureSekaiLife(enabled: Boolean)

    @JvmStatic
    external fun configureSekaiFlow(titleTap: Boolean, fastTransition: Boolean)

    @JvmStatic
    external fun configureSekaiBpm(allowed: Boolean)

    @JvmStatic
    external fun setSekaiFocused(focused: Boolean)

    @JvmStatic
    external fun nativeStatus(): String
}
