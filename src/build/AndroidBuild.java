/*
 * Prepares Android resources and library classes so the app can be compiled as plain Java. main
 * sets the shared paths base, target and android, which every other method resolves against, so it
 * must run first. It unpacks each listed AAR and compares a stamp of their names, the app's res
 * tree and its manifest time with the last run. On a match it only rewrites the test config;
 * otherwise it rewrites the AAR resources, merges manifests, runs aapt on both and turns aapt's
 * R.txt into R sources before storing the new stamp. Marker files keep unpacking and class
 * extraction from repeating across runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run before compiling: unpacks the AARs on the class paths
 * (classes into target/classes or target/test-classes, resources and manifests under target/android),
 * makes their resources readable by Debian's aapt v1, merges the manifests, runs aapt, writes the R
 * classes of the app and of each AAR package from aapt's symbols, and Robolectric's test config.
 */
public class AndroidBuild {
    /**
     * Substituted for ${applicationId} in merged manifests, given to Robolectric as the custom
     * package, and the first package to get an R class with the full symbol set.
     */
    static final String APP_PACKAGE = "insta.mate.saver.story";
    /**
     * Packages that receive the same full, constant R class as APP_PACKAGE; an AAR declaring one
     * of these gets no separate library R class.
     */
    static final List<String> EXTRA_PACKAGES = List.of("com.ellevan.saver");
    /**
     * Id given to the android_lStar index in putBackLStar and inserted into the ColorStateListItem
     * styleable array.
     */
    static final int L_STAR = 0x01010647;

    /**
     * The absolute project folder, its target folder and target/android; only main sets them, so
     * calling another method first meets null paths.
     */
    static Path base, target, android;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        target = base.resolve("target");
        android = target.resolve("android");
        // A missing list file yields an empty list, so a project without AARs still builds.
        List<Path> mainAars = readList(android.resolve("main-aars.txt"));
        List<Path> testAars = readList(android.resolve("test-aars.txt"));
        // An AAR on both class paths is unpacked once, and its classes go only to target/classes.
        testAars.removeAll(mainAars);

        List<Aar> aars = new ArrayList<>();
        for (Path p : mainAars) aars.add(unpack(p, target.resolve("classes")));
        for (Path p : testAars) aars.add(unpack(p, target.resolve("test-classes")));

        // Adding, removing or reordering an AAR changes the stamp, and so does any change of size
        // or modification time among the app's res files.
        String stamp = aars.stream().map(a -> a.name).collect(Collectors.joining(",")) + "|" + treeStamp(base.resolve("src/main/res"))
                + "|" + Files.getLastModifiedTime(base.resolve("src/main/AndroidManifest.xml"));
        Path stampFile = android.resolve("resources.stamp");
        // Skipping also needs the generated R sources, so deleting generated-sources/r forces a
        // full run even when the stamp matches.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("generated-sources/r"))) {
            // The test config is written on the skip path too, so it comes back after test-classes
            // is cleaned.
            writeTestConfig();
            return;
        }
        // Only AAR copies that received at least one file come back; each becomes another -S after
        // the app's own res.
        List<Path> resDirs = rewriteResources(aars);
        Path manifest = mergeManifest(aars);
        Path gen = android.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // --output-text-symbols writes the R.txt that writeRClasses reads; -F writes the resource
        // package the test config points to.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", android.toString(),
                "-F", android.resolve("resources.ap_").toString()));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts before the stamp is written, so the next run starts over.
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeRClasses(aars);
        writeTestConfig();
        // Written last, so any failure above leaves the old stamp in place, it no longer matches,
        // and the next run redoes everything.
        Files.writeString(stampFile, stamp);
    }

    /**
     * name is the file name without .aar, dir the unpacked folder under target/android/aars, and
     * pkg the manifest's package attribute or null.
     */
    record Aar(String name, Path dir, String pkg) {}

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // Entries are split on the platform path separator and trimmed; blank ones from doubled
        // separators are dropped.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    static Aar unpack(Path aar, Path classesOut) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = android.resolve("aars").resolve(name);
        Path done = dir.resolve(".unpacked");
        // The marker is written only after a full unzip, so an interrupted unzip is deleted and
        // redone on the next run.
        if (!Files.exists(done)) {
            deleteTree(dir);
            unzip(aar, dir);
            Files.createDirectories(dir);
            Files.writeString(done, "");
        }
        // This marker lives inside the output classes folder, so cleaning that folder re-extracts
        // the jars while the unpacked AAR is reused.
        Path classesDone = classesOut.resolve("META-INF/aar-" + name);
        if (!Files.exists(classesDone)) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // Matching is by name prefix, so any version of a library listed in JETIFY is
            // rewritten.
            boolean jetify = JETIFY.stream().anyMatch(name::startsWith);
            // classes.jar is extracted first; because unzipClasses keeps existing files, it wins
            // over a libs jar on a clashing path.
            for (Path jar : jars) unzipClasses(jar, classesOut, jetify);
            Files.createDirectories(classesDone.getParent());
            Files.writeString(classesDone, "");
        }
        String pkg = null;
        Path m = dir.resolve("AndroidManifest.xml");
        if (Files.exists(m)) {
            // Reads the first package="..." attribute by regex; without one, pkg stays null.
            Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
            if (mm.find()) pkg = mm.group(1);
        }
        return new Aar(name, dir, pkg);
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entry names are normalised, and any name that resolves outside out is skipped
                // rather than written.
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path out, boolean jetify) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directories, module-info classes, and signature or manifest files directly under
                // META-INF are left out; everything else is copied.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
                Path p = out.resolve(n).normalize();
                // A file already present is kept, so the first jar to supply a path wins; without
                // this check Files.copy would throw on the clash.
                if (!p.startsWith(out) || Files.exists(p)) continue;
                Files.createDirectories(p.getParent());
                // Only .class entries of jetified libraries are rewritten; other resources in the
                // jar are copied as they are.
                if (jetify && n.endsWith(".class")) Files.write(p, jetify(in.readAllBytes()));
                else Files.copy(in, p);
            }
        }
    }

    /** Libraries built against the old support library, whose class references are moved to AndroidX as Jetifier would. */
    static final List<String> JETIFY = List.of("refresh-layout-kernel");
    /**
     * Pairs are applied in order, so a specific entry must precede a broader prefix: ViewPager is
     * first mapped to androidx/viewpager/widget/ViewPager, and the later android/support/v4/view/
     * rule no longer matches it; in the reverse order it would become
     * androidx/core/view/ViewPager.
     */
    static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /** Rewrites the class names in a class file's constant pool (slashed and dotted forms). */
    static byte[] jetify(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number, minor version and major version are copied unchanged, followed by the
        // constant pool count.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Constant pool indices run from 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 marks a UTF-8 entry, the only kind changed; each pair is applied in
                // slashed and dotted form, and writeUTF writes the new length.
                case 1 -> {
                    String u = in.readUTF();
                    for (String[] m : SUPPORT_TO_ANDROIDX)
                        u = u.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
                    out.writeUTF(u);
                }
                // These tags hold one two-byte index; tag 15 holds a one-byte kind plus an index;
                // the four-byte group covers ints, floats and two-index references.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double entries take two pool slots, so the next index is skipped.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // An unknown tag means the pool can't be walked any further, so the build fails
                // instead of writing a broken class.
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the class refers to the pool by index, so it is copied unchanged even when
        // string lengths change.
        in.transferTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    /** Copies each AAR's res/ under target/android/res, in a form that aapt v1 reads. */
    static List<Path> rewriteResources(List<Aar> aars) throws IOException {
        Path resRoot = android.resolve("res");
        deleteTree(resRoot);
        Map<String, String> macros = new HashMap<>();
        // DOTALL lets a macro body span lines, and the lazy .*? stops at the first </macro>.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        // Macros from every AAR are gathered before any copying, so a use in one AAR resolves
        // against another's definition; when two AARs define the same name, the one listed later
        // wins.
        for (Aar a : aars) for (Path f : valueFiles(a.dir.resolve("res"))) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        List<Path> out = new ArrayList<>();
        for (Aar a : aars) {
            Path res = a.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path dest = resRoot.resolve(a.name);
            boolean any = false;
            try (Stream<Path> folders = Files.list(res)) {
                for (Path folder : folders.collect(Collectors.toList())) {
                    String fn = folder.getFileName().toString();
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(fn);
                    // Folders with an API qualifier of 30 or more, such as values-v31, are
                    // skipped; values-v21 is kept.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                    try (Stream<Path> files = Files.list(folder)) {
                        for (Path f : files.collect(Collectors.toList())) {
                            Path d = dest.resolve(fn).resolve(f.getFileName().toString());
                            Files.createDirectories(d.getParent());
                            any = true;
                            if (!f.toString().endsWith(".xml")) { Files.copy(f, d); continue; }
                            String s = Files.readString(f);
                            s = macro.matcher(s).replaceAll("");
                            // A @macro/name reference is replaced only when a quote or < follows
                            // it, that is, when it forms a whole attribute value or element text.
                            for (Map.Entry<String, String> e : macros.entrySet())
                                s = s.replace("@macro/" + e.getKey() + "\"", Matcher.quoteReplacement(e.getValue()) + "\"")
                                        .replace("@macro/" + e.getKey() + "<", Matcher.quoteReplacement(e.getValue()) + "<");
                            // <id> elements become id items, a dimen ending in %, such as 50%,
                            // becomes a fraction item, and the android:lStar attr declaration is
                            // dropped.
                            if (fn.startsWith("values")) {
                                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                        .replaceAll("<id name=\"([^\"]+)\">[^<]*</id>", "<item type=\"id\" name=\"$1\"/>")
                                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>")
                                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                                // For attrs that name an android: attribute, the format is
                                // removed: <attr name="android:alpha" format="float"/> becomes
                                // <attr name="android:alpha" />.
                                s = Pattern.compile("<attr ([^>]*)>").matcher(s).replaceAll(m -> {
                                    String attrs = m.group(1);
                                    if (attrs.contains("name=\"android:")) attrs = attrs.replaceAll("\\s*format=\"[^\"]*\"", " ").trim();
                                    return Matcher.quoteReplacement("<attr " + attrs + ">");
                                });
                            } else if (fn.startsWith("layout")) {
                                // Every @id/ reference in a layout becomes @+id/, so the layout
                                // declares each id it uses.
                                s = s.replace("\"@id/", "\"@+id/");
                            }
                            Files.writeString(d, s);
                        }
                    }
                }
            }
            if (any) out.add(dest);
        }
        return out;
    }

    static List<Path> valueFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) {
            // Includes any XML file whose direct parent folder starts with values, such as
            // res/values-night/colors.xml.
            return s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                    .collect(Collectors.toList());
        }
    }

    /** The app's manifest with each AAR's permissions and application parts. */
    static Path mergeManifest(List<Aar> aars) throws IOException {
        String app = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        StringBuilder perms = new StringBuilder(), parts = new StringBuilder();
        Set<String> seen = new HashSet<>();
        // The app's own permission names seed seen, so an AAR never repeats one of them.
        Matcher own = Pattern.compile("<uses-permission[^>]*android:name=\"([^\"]+)\"").matcher(app);
        while (own.find()) seen.add(own.group(1));
        for (Aar a : aars) {
            Path m = a.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // Single-line comments are stripped first, then those spanning lines, so commented-out
            // elements are not merged.
            String s = Files.readString(m).replaceAll("<!--.*?-->", "");
            s = Pattern.compile("<!--.*?-->", Pattern.DOTALL).matcher(s).replaceAll("");
            // Only self-closing permission elements are taken, and each name is added once, from
            // the first AAR that declares it.
            Matcher p = Pattern.compile("<(uses-permission|permission)\\b[^>]*?/>", Pattern.DOTALL).matcher(s);
            while (p.find()) {
                Matcher n = Pattern.compile("android:name=\"([^\"]+)\"").matcher(p.group());
                if (n.find() && seen.add(n.group(1))) perms.append("    ").append(clean(p.group(), a)).append('\n');
            }
            // The greedy (.*) takes everything between the first <application> tag and the last
            // </application>; the tag's own attributes are not merged.
            Matcher body = Pattern.compile("<application[^>]*?>(.*)</application>", Pattern.DOTALL).matcher(s);
            if (body.find()) parts.append(clean(body.group(1), a)).append('\n');
        }
        // Permissions are inserted before the app's <application tag, and library parts just
        // before its closing tag.
        String merged = app.replace("<application", perms + "    <application")
                .replace("</application>", parts + "    </application>");
        Path out = android.resolve("AndroidManifest.xml");
        Files.createDirectories(android);
        Files.writeString(out, merged);
        return out;
    }

    static String clean(String s, Aar a) {
        s = s.replace("${applicationId}", APP_PACKAGE).replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        // Relative class names become absolute: with pkg "lib.pkg", android:name=".Svc" becomes
        // "lib.pkg.Svc".
        if (a.pkg != null) s = s.replace("android:name=\".", "android:name=\"" + a.pkg + ".");
        return s;
    }

    record Sym(String javaType, String type, String name, String value) {}

    static List<Sym> readSymbols(Path rtxt) throws IOException {
        List<Sym> out = new ArrayList<>();
        for (String line : Files.readAllLines(rtxt)) {
            // The limit of 4 keeps an array value whole, so "int[] styleable Foo { 0x7f010001,
            // 0x7f010002 }" keeps "{ 0x7f010001, 0x7f010002 }" as its value; lines with fewer than
            // four fields are dropped.
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) out.add(new Sym(p[0], p[1], p[2], p[3]));
        }
        return out;
    }

    static void writeRClasses(List<Aar> aars) throws IOException {
        List<Sym> all = putBackLStar(readSymbols(android.resolve("R.txt")));
        Map<String, Sym> byKey = new LinkedHashMap<>();
        // Indexes aapt's final values by type/name; library symbols are looked up here.
        for (Sym s : all) byKey.put(s.type + "/" + s.name, s);
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        List<String> apps = new ArrayList<>(EXTRA_PACKAGES);
        apps.add(0, APP_PACKAGE);
        for (String pkg : apps) writeR(out, pkg, all, true);
        Map<String, Map<String, Sym>> libs = new TreeMap<>();
        for (Aar a : aars) {
            Path r = a.dir.resolve("R.txt");
            // AARs with no package, with an app package or with no R.txt are skipped; AARs sharing
            // a package are merged into one map.
            if (a.pkg == null || apps.contains(a.pkg) || !Files.exists(r)) continue;
            Map<String, Sym> syms = libs.computeIfAbsent(a.pkg, k -> new LinkedHashMap<>());
            for (Sym s : readSymbols(r)) {
                Sym v = byKey.get(s.type + "/" + s.name);
                // A library symbol that aapt did not emit gets 0, or "{ }" for arrays, so every
                // name in the library's R.txt still exists.
                if (v == null) v = new Sym(s.javaType, s.type, s.name, s.javaType.equals("int[]") ? "{ }" : "0");
                syms.put(s.type + "/" + s.name, v);
            }
        }
        // Library packages come out in sorted order, and their fields are not final.
        for (Map.Entry<String, Map<String, Sym>> e : libs.entrySet())
            writeR(out, e.getKey(), new ArrayList<>(e.getValue().values()), false);
    }

    /** aapt v1 does not know android:lStar (API 31): it was taken out of core's styleable, and is put back here. */
    static List<Sym> putBackLStar(List<Sym> syms) {
        String owner = "ColorStateListItem";
        Sym array = syms.stream().filter(s -> s.type.equals("styleable") && s.name.equals(owner) && s.javaType.equals("int[]")).findFirst().orElse(null);
        // When aapt produced no ColorStateListItem array, the symbols are returned unchanged.
        if (array == null) return syms;
        List<Integer> ids = new ArrayList<>();
        for (String v : array.value.replaceAll("[{}]", "").split(",")) if (!v.isBlank()) ids.add(Integer.decode(v.trim()));
        Map<String, Integer> idOf = new HashMap<>();
        for (Sym s : syms)
            if (s.type.equals("styleable") && s.javaType.equals("int") && s.name.startsWith(owner + "_"))
                idOf.put(s.name, ids.get(Integer.parseInt(s.value)));
        idOf.put(owner + "_android_lStar", L_STAR);
        ids.add(L_STAR);
        // After L_STAR is added, the ids are sorted as unsigned values and every index is
        // recomputed by position: {0x01010100, 0x7f010000} with _a=0 and _b=1 becomes {0x01010100,
        // 0x01010647, 0x7f010000} with _a=0, _android_lStar=1 and _b=2.
        ids.sort((x, y) -> Long.compare(x & 0xffffffffL, y & 0xffffffffL));
        List<Sym> out = new ArrayList<>();
        for (Sym s : syms) {
            // This identity check puts the rebuilt array and all its index symbols where the old
            // array stood, with the index symbols in HashMap order.
            if (s == array) {
                out.add(new Sym("int[]", "styleable", owner, ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ", "{ ", " }"))));
                for (Map.Entry<String, Integer> e : idOf.entrySet())
                    out.add(new Sym("int", "styleable", e.getKey(), String.valueOf(ids.indexOf(e.getValue()))));
            } else if (!(s.type.equals("styleable") && s.javaType.equals("int") && idOf.containsKey(s.name))) {
                out.add(s);
            }
        }
        return out;
    }

    static void writeR(Path out, String pkg, List<Sym> syms, boolean constant) throws IOException {
        // Nested classes are sorted by resource type, and symbols keep their input order inside
        // each one.
        Map<String, List<Sym>> byType = new TreeMap<>();
        for (Sym s : syms) byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
        StringBuilder b = new StringBuilder("/* Written by src/build/AndroidBuild.java from aapt's symbols. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        // Without final, library fields are not compile-time constants, so code compiled against
        // them reads their values at run time.
        String mod = constant ? "public static final " : "public static ";
        for (Map.Entry<String, List<Sym>> e : byType.entrySet()) {
            b.append("    public static final class ").append(e.getKey()).append(" {\n");
            for (Sym s : e.getValue())
                b.append("        ").append(mod).append(s.javaType).append(' ').append(s.name).append(" = ").append(s.value).append(";\n");
            b.append("    }\n");
        }
        b.append("}\n");
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, b);
    }

    static void writeTestConfig() throws IOException {
        // Placed on the test class path; it names the merged manifest, aapt's resource package and
        // the package used for R.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + android.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static String treeStamp(Path dir) throws IOException {
        // A missing folder gives an empty string, so creating res later changes the stamp.
        if (!Files.isDirectory(dir)) return "";
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting makes the joined text, and so its hash, independent of walk order.
            return s.filter(Files::isRegularFile).sorted().map(p -> {
                try { return p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis(); }
                catch (IOException e) { throw new UncheckedIOException(e); }
            }).collect(Collectors.joining(";")).hashCode() + "";
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders, because Files.delete fails on a
            // non-empty folder.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
