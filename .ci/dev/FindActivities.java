import java.io.File; import java.net.*; import java.nio.file.*; import java.util.*;
public class FindActivities {
  public static void main(String[] a) throws Exception {
    Path root = Paths.get(a[0]);
    List<URL> urls = new ArrayList<>(); urls.add(root.toUri().toURL());
    for (String p : a[1].split(":")) urls.add(new File(p).toURI().toURL());
    URLClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), null);
    Class<?> act = cl.loadClass("android.app.Activity"), svc = cl.loadClass("android.app.Service"), rcv = cl.loadClass("android.content.BroadcastReceiver");
    List<String> out = new ArrayList<>();
    try (var s = Files.walk(root)) { for (Path f : (Iterable<Path>) s::iterator) {
      String n = root.relativize(f).toString();
      if (!n.endsWith(".class") || n.contains("$") || n.startsWith("android") || n.startsWith("androidx") || n.startsWith("com/evdenor/xnappsales")) continue;
      String cn = n.substring(0, n.length() - 6).replace('/', '.');
      try { Class<?> c = cl.loadClass(cn); if (java.lang.reflect.Modifier.isAbstract(c.getModifiers())) continue;
        if (act.isAssignableFrom(c)) out.add("A " + cn); else if (svc.isAssignableFrom(c)) out.add("S " + cn); else if (rcv.isAssignableFrom(c)) out.add("R " + cn);
      } catch (Throwable t) { }
    }}
    Collections.sort(out); out.forEach(System.out::println);
  }
}
