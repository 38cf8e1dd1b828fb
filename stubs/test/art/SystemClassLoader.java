// Stand-in for ART's system class loader, which holds none of an app's classes: it refuses the
// module's own classes (the main build output), so only the module APK's PathClassLoader defines them.
package art;

import java.net.URL;

public final class SystemClassLoader extends ClassLoader {
  public SystemClassLoader(ClassLoader parent) {
    super(parent);
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    URL url = getParent().getResource(name.replace('.', '/') + ".class");
    if (name.startsWith("net.renvezo.") && url != null && url.getPath().contains("/target/classes/")) {
      throw new ClassNotFoundException(name);
    }
    return super.loadClass(name, resolve);
  }
}
