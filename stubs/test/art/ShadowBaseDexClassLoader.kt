// Stand-in for ART's dex class loading, which Robolectric lacks: a PathClassLoader defines the
// classes of the APKs it was given from their .class entries.
package art

import dalvik.system.BaseDexClassLoader
import java.util.zip.ZipFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BaseDexClassLoader::class)
class ShadowBaseDexClassLoader {
    @RealObject
    private lateinit var real: BaseDexClassLoader

    @Implementation
    protected fun findClass(name: String): Class<*> {
        // The loader names each of its APKs as: zip file "<path>".
        for (apk in Regex("zip file \"([^\"]+)\"").findAll(real.toString())) {
            val bytes = ZipFile(apk.groupValues[1]).use { zip ->
                zip.getEntry(name.replace('.', '/') + ".class")?.let { zip.getInputStream(it).readBytes() }
            } ?: continue
            return DEFINE.invoke(real, name, bytes, 0, bytes.size) as Class<*>
        }
        throw ClassNotFoundException(name)
    }

    private companion object {
        val DEFINE = ClassLoader::class.java.getDeclaredMethod(
            "defineClass", String::class.java, ByteArray::class.java, Int::class.java, Int::class.java,
        ).apply { isAccessible = true }
    }
}
