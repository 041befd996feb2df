import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (single-file source launch): unpacks the AARs, puts their classes into
 * target/classes, runs Debian's aapt over the app's res and the libraries' res, and writes
 * Robolectric's test config.
 * Args: aarDir targetDir manifest resDir assetsDir frameworkApk skipRPackages
 */
public class AarPrep {

    public static void main(String[] a) throws Exception {
        Path aarDir = Paths.get(a[0]), target = Paths.get(a[1]), manifest = Paths.get(a[2]);
        Path res = Paths.get(a[3]), assets = Paths.get(a[4]);
        String framework = a[5];
        // The seventh argument is optional and comma-separated, e.g. "a.b,c.d" skips those two
        // packages; without it nothing is skipped.
        Set<String> skip = new HashSet<>(Arrays.asList(a.length > 6 ? a[6].split(",") : new String[0]));
        Path unpacked = target.resolve("aar-unpacked"), classes = target.resolve("classes");
        Files.createDirectories(classes);

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting fixes the order of unpacking and of the -S folders, so when two archives
            // hold the same class or asset path, the later name in sort order wins, because every
            // copy replaces existing files.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The app's assets and the libraries' (e.g. phone-number metadata) go into one folder.
        Path mergedAssets = target.resolve("merged-assets");
        // App assets are copied before any library's, so a library asset with the same relative
        // path overwrites the app's copy.
        if (Files.isDirectory(assets)) copyTree(assets, mergedAssets);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed, e.g. "foo-1.0.aar" unpacks into
            // target/aar-unpacked/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            // Every jar is unpacked straight into target/classes, so its classes need no separate
            // classpath entry.
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(j, classes);
                }
            }
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), mergedAssets);
            Path r = dir.resolve("res");
            // A res folder holding only empty subfolders is left out, so aapt gets no -S for it
            // and its package gets no R class.
            if (Files.isDirectory(r) && hasFile(r)) {
                patchRes(r);
                resDirs.add(r.toString());
                String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
                // Each package is added once, in first-seen order; a skipped package, or a
                // manifest without a package attribute, gets no extra R class.
                if (pkg != null && !skip.contains(pkg) && !packages.contains(pkg)) packages.add(pkg);
            }
        }

        Path gen = target.resolve("generated-sources/aapt"), apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
        // The app res comes first; aapt lets the leftmost -S folder win when several define the
        // same resource.
        cmd.add("-S"); cmd.add(res.toString());
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // Packages are joined with ':', e.g. ["a.b", "c.d"] becomes "a.b:c.d".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full pipe, and the full output is at hand to print on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            System.exit(1);
        }

        // If the app manifest has no package attribute, packageOf returns null and the last line
        // reads "android_custom_package=null".
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, Arrays.asList(
                "android_merged_manifest=" + manifest.toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_merged_assets=" + mergedAssets.toAbsolutePath(),
                "android_custom_package=" + packageOf(manifest)));
    }

    static boolean hasFile(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // True when any regular file exists at any depth below dir.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." in the raw text; an attribute written with single quotes
        // is not matched and gives null.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** aapt v1 rejects some aapt2-era XML; these rewrites keep the meaning. */
    static void patchRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f), patched;
            // startsWith also matches qualified folders such as values-de. There, <id name="x"/>
            // becomes <item type="id" name="x"/>, and format is dropped from android: attrs in
            // either attribute order. In all other folders, each "@id/ reference becomes "@+id/,
            // so the id is created if no values file declares it.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                patched = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            } else {
                patched = text.replace("\"@id/", "\"@+id/");
            }
            // Only changed files are written back.
            if (!patched.equals(text)) Files.writeString(f, patched);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // The walk visits from itself first, whose relative path is empty, so to is
                // created before anything is copied into it, and each folder before its files.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path lands outside dest, such as "../x", is skipped.
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Folder entries can be missing from a zip, so each file creates its own
                    // parent first.
                    Files.createDirectories(out.getParent());
                    // Reading from the ZipInputStream copies only the current entry's bytes.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
