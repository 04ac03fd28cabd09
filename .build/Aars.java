/*
 * Unpacks the Android archives copied under target/aars and then runs a single aapt package
 * command. main walks the scope folders and opens each AAR as a zip twice: the first pass learns
 * the package from the manifest, and the second unpacks the jars and res files. It collects the
 * resource folders and the packages whose jars name their own R classes. The helpers read streams
 * into byte arrays, search class bytes for a string and extract jars. A .done marker skips
 * unpacking on later runs, but the R scan and the folder list are rebuilt on every run, so the
 * aapt command is always complete.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path,
 * so this unpacks each copied AAR's classes.jar and libs/*.jar into target/classes (test-scope
 * AARs into target/test-classes), unpacks their res/ folders, and runs Debian's aapt over the
 * app's manifest and resources plus the AARs' resources. aapt writes the app's R, the R classes of
 * the AAR packages whose code reads them, and target/resources.ap_ that Robolectric loads.
 *
 * Arguments: basedir, target dir, folder for generated R sources.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path gen = Path.of(args[2]);
        Path aars = target.resolve("aars");
        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // resDirs and packages fill up across scopes in this order, so the AAR -S folders reach
        // aapt in compile, runtime, provided, test order.
        for (String scope : new String[] {"compile", "runtime", "provided", "test"}) {
            // listFiles returns null when the scope folder is missing or not a directory, and that
            // scope is then skipped.
            File[] files = aars.resolve(scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            if (files == null) {
                continue;
            }
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (File aar : files) {
                // Only a trailing .aar is cut: "lib-1.0.aar" becomes "lib-1.0", which names its
                // folder under aar-res.
                String name = aar.getName().replaceAll("\\.aar$", "");
                Path res = resRoot.resolve(name);
                // This is read before the folder is made; deleting aar-res/<name>/.done forces a
                // fresh unpack on the next run.
                boolean fresh = !Files.exists(res.resolve(".done"));
                Files.createDirectories(res);
                boolean readsOwnR = false;
                String pkg = null;
                try (ZipFile zip = new ZipFile(aar)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        if (e.getName().equals("AndroidManifest.xml")) {
                            // If the manifest text has no package attribute, pkg stays null and
                            // the R check is skipped for this AAR.
                            pkg = manifestPackage(new String(read(zip.getInputStream(e)), StandardCharsets.UTF_8));
                        }
                    }
                    // The package is turned into the JVM internal-name prefix of its nested R
                    // classes, for example "com.example.lib" becomes "com/example/lib/R$", which
                    // matches names like com/example/lib/R$string.
                    String rRef = pkg == null ? null : pkg.replace('.', '/') + "/R$";
                    // A fresh enumeration is needed because the first one is used up and rRef had
                    // to be known first.
                    entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            byte[] jar = read(zip.getInputStream(e));
                            // This scan runs even when the AAR is not fresh, so packages is
                            // complete on every run.
                            if (rRef != null && refersTo(jar, rRef)) {
                                readsOwnR = true;
                            }
                            if (fresh) {
                                unpackJar(jar, classes);
                            }
                        } else if (fresh && n.startsWith("res/") && !e.isDirectory()) {
                            Path out = res.resolve(n);
                            Files.createDirectories(out.getParent());
                            Files.write(out, read(zip.getInputStream(e)));
                        }
                    }
                }
                // The marker is written only after the zip closes without an exception; a failed
                // extraction leaves no marker and is retried on the next run.
                Files.writeString(res.resolve(".done"), "");
                if (Files.isDirectory(res.resolve("res"))) {
                    resDirs.add(res.resolve("res").toString());
                }
                // An AAR without a readable package never sets readsOwnR, so null is never added;
                // duplicates across AARs are dropped.
                if (readsOwnR && !packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        Files.createDirectories(gen);
        // The app manifest and the framework resources are fixed inputs; the R sources go under
        // gen and the packaged resources go to resources.ap_.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Path assets = base.resolve("src/main/assets");
        // Assets are optional and are passed only when the folder exists.
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        // The AAR resource folders follow the app's own folder on the command line.
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // For example, two packages become "a.b:c.d", and aapt writes an R class for each.
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // A nonzero exit code fails the build step through the exception.
        if (rc != 0) {
            throw new IllegalStateException("aapt failed: " + rc);
        }
    }

    /**
     * Returns the first package="..." value, allowing spaces around the equals sign: package =
     * "com.x.y" gives "com.x.y". Returns null when there is no match.
     */
    static String manifestPackage(String xml) {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Each .class entry of the jar is read whole and searched byte by byte, and the search stops
     * at the first hit; other entries are ignored.
     */
    static boolean refersTo(byte[] jar, String needle) throws IOException {
        byte[] n = needle.getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.getName().endsWith(".class") && indexOf(read(in), n) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain search that returns the first index of n in hay, or -1. When n is longer than hay the
     * loop never runs, and an empty n gives 0.
     */
    static int indexOf(byte[] hay, byte[] n) {
        outer:
        for (int i = 0; i <= hay.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) {
                if (hay[i + j] != n[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void unpackJar(byte[] jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // META-INF entries are skipped so jars do not overwrite one another's manifests or
                // signature files.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = into.resolve(e.getName());
                Files.createDirectories(out.getParent());
                // Files.write replaces an existing file, so when two jars hold the same class the
                // later one wins.
                Files.write(out, read(in));
            }
        }
    }

    /**
     * Reads to the end of the stream and leaves it open; on a ZipInputStream that is just the
     * current entry.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
