// Build program (JDK 17 single file): library lists to pom entries, AAR/jar merging, aapt and library R classes.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarTool {
	/**
	 * Framework resources that aapt links against through -I.
	 */
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	/**
	 * The modes are pom, libs and aapt; aapt reads the order.txt that libs writes, so libs must
	 * run first.
	 */
	public static void main(String[] a) throws Exception {
		switch (a[0]) {
			case "pom" -> pom(Path.of(a[1]), Path.of(a[2]));
			case "libs" -> libs(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
			case "aapt" -> aapt(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]), Path.of(a[4]));
			default -> throw new IllegalArgumentException(a[0]);
		}
	}

	/**
	 * Drops blank lines and lines starting with #, then splits on colons: g.h:art:v:aar gives four
	 * fields, which callers index up to e[3].
	 */
	static List<String[]> entries(Path list) throws IOException {
		return Files.readAllLines(list).stream().map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("#"))
			.map(l -> l.split(":")).toList();
	}

	/** Rewrites the dependencies between the list markers of a pom from the list (group:artifact:version:type). */
	static void pom(Path list, Path pom) throws IOException {
		StringBuilder deps = new StringBuilder("<!-- list:begin -->\n");
		// The * exclusion drops every transitive dependency, so only the listed entries are
		// resolved.
		for (String[] e : entries(list))
			deps.append("\t\t<dependency><groupId>").append(e[0]).append("</groupId><artifactId>").append(e[1])
				.append("</artifactId><version>").append(e[2]).append("</version><type>").append(e[3])
				.append("</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
		String text = Files.readString(pom);
		int from = text.indexOf("<!-- list:begin -->"), to = text.indexOf("<!-- list:end -->");
		// Replaces everything from the begin marker up to the end marker, which is kept with two
		// tabs before it. A missing marker makes indexOf return -1, and substring then throws.
		Files.writeString(pom, text.substring(0, from) + deps + "\t\t" + text.substring(to));
	}

	/** Merges every listed jar and AAR classes (classes.jar, libs/*.jar) into target/classes; extracts AAR res, R.txt and manifest to target/aar/NAME. */
	static void libs(Path list, Path repo, Path target) throws IOException {
		Path classes = target.resolve("classes"), aars = target.resolve("aar"), stamp = target.resolve("libs.stamp");
		String listText = Files.readString(list);
		// The stamp holds the list text of the last complete run. The same text skips all work,
		// even if repository files changed.
		if (Files.exists(stamp) && Files.readString(stamp).equals(listText)) return;
		delete(classes);
		delete(aars);
		List<String> order = new ArrayList<>();
		for (String[] e : entries(list)) {
			// Maven layout: g.h:art:v:aar resolves to REPO/g/h/art/v/art-v.aar.
			Path file = repo.resolve(e[0].replace('.', '/')).resolve(e[1]).resolve(e[2]).resolve(e[1] + "-" + e[2] + "." + e[3]);
			if (!Files.exists(file)) throw new FileNotFoundException(file + " (pom out of step with " + list + "? run: java build/AarTool.java pom LIST POM)");
			if (e[3].equals("jar")) {
				try (InputStream in = Files.newInputStream(file)) { unjar(in, classes); }
				continue;
			}
			String name = e[0] + "." + e[1];
			Path dir = aars.resolve(name);
			try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
				for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
					String n = z.getName();
					if (z.isDirectory()) continue;
					// && binds before ||. Nested jars are read from the AAR stream, which yields
					// only this entry; unjar leaves that stream open, because closing it would
					// close the AAR. Files from later jars overwrite earlier files with the same
					// path.
					if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) unjar(zip, classes);
					else if (n.startsWith("res/")) write(dir.resolve(n), fixRes(n, zip.readAllBytes()));
					else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) write(dir.resolve(n), zip.readAllBytes());
				}
			}
			// Lists only AARs that yielded res, R.txt or a manifest, in list order, and aapt keeps
			// that order for its -S dirs.
			if (Files.exists(dir)) order.add(name);
		}
		write(aars.resolve("order.txt"), String.join("\n", order).getBytes());
		// Written last, so a run that throws leaves the stamp unequal to the list and the next run
		// redoes everything.
		Files.writeString(stamp, listText);
	}

	static void unjar(InputStream in, Path classes) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
			String n = z.getName();
			// Skips directories, every module-info.class, and manifest and signature files
			// directly under META-INF.
			if (z.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
			write(classes.resolve(n), zip.readAllBytes());
		}
	}

	/** Fixes, on the extracted copies only, what Debian's aapt (framework API 29) rejects. */
	static byte[] fixRes(String name, byte[] data) {
		if (!name.endsWith(".xml")) return data;
		String s = new String(data, java.nio.charset.StandardCharsets.UTF_8), t = s;
		if (name.startsWith("res/values")) {
			// $1 keeps the whitespace, so <id name="x"/> becomes <item type="id" name="x"/>.
			t = t.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
			t = t.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
			// Drops a format placed before an android: name; for example, <attr format="color"
			// name="android:textColor"/> keeps only the name.
			t = t.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
		}
		t = t.replaceAll("\\sandroid:lStar=\"[^\"]*\"", "");
		// t is the same object as s only when no replacement changed anything, and then the
		// original bytes are returned.
		return t == s ? data : t.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	static void write(Path p, byte[] data) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	/** aapt over the app's and the libraries' res: target/app.ap_, R.txt, generated-sources/r (app R), generated-sources/lib-r (library R classes), test_config.properties. */
	static void aapt(Path manifest, Path res, Path aars, Path target) throws Exception {
		Path ap = target.resolve("app.ap_"), gen = target.resolve("generated-sources/r"), libGen = target.resolve("generated-sources/lib-r");
		List<String> libs = Files.readAllLines(aars.resolve("order.txt"));
		// libs rewrites order.txt whenever it re-extracts, so the time of that file also covers
		// changed AAR res.
		long newest = Math.max(newest(res), Math.max(Files.getLastModifiedTime(manifest).toMillis(), Files.getLastModifiedTime(aars.resolve("order.txt")).toMillis()));
		Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
		// Written before the up-to-date check, so the file exists even when aapt is skipped.
		write(props, ("android_resource_apk=" + ap.toAbsolutePath() + "\n").getBytes());
		if (Files.exists(ap) && Files.getLastModifiedTime(ap).toMillis() > newest && Files.exists(libGen)) return;
		delete(gen);
		delete(libGen);
		Files.createDirectories(gen);
		// With several -S dirs the first match wins: app res overrides library res, and earlier
		// libraries override later ones.
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--non-constant-id", "--auto-add-overlay", "--no-version-vectors",
			"-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", ap.toString(), "--output-text-symbols", target.toString(), "-S", res.toString()));
		for (String l : libs) if (Files.isDirectory(aars.resolve(l).resolve("res"))) { cmd.add("-S"); cmd.add(aars.resolve(l).resolve("res").toString()); }
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
		Map<String, String> ids = new HashMap<>();
		// Maps "type name" to the app's value; for example, int string title V gives "string
		// title" -> V. The split limit keeps the brace list of a styleable whole.
		for (String line : Files.readAllLines(target.resolve("R.txt"))) {
			String[] f = line.split(" ", 4);
			ids.put(f[1] + " " + f[2], f[3]);
		}
		// Sorted maps keep the generated source stable between runs.
		Map<String, Map<String, TreeMap<String, String>>> packages = new TreeMap<>();
		for (String l : libs) {
			Path rtxt = aars.resolve(l).resolve("R.txt");
			if (!Files.exists(rtxt)) continue;
			Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aars.resolve(l).resolve("AndroidManifest.xml")));
			if (!m.find()) continue;
			Map<String, TreeMap<String, String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
			for (String line : Files.readAllLines(rtxt)) {
				String[] f = line.split(" ", 4);
				if (f.length < 4) continue;
				// Library fields take the app's id, which is the one in app.ap_; names missing
				// there get 0 or an empty array.
				String v = ids.getOrDefault(f[1] + " " + f[2], f[0].equals("int[]") ? "{ }" : "0");
				types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], "public static " + f[0] + " " + f[2] + " = " + v + ";");
			}
		}
		for (var pkg : packages.entrySet()) {
			// This is the app's own package; the -J output of aapt already holds its R.
			if (pkg.getKey().equals("org.daldano.androidtv")) continue;
			StringBuilder src = new StringBuilder("package " + pkg.getKey() + ";\npublic final class R {\n");
			for (var type : pkg.getValue().entrySet()) {
				src.append("public static final class ").append(type.getKey()).append(" {\n");
				for (String field : type.getValue().values()) src.append(field).append('\n');
				src.append("}\n");
			}
			write(libGen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java"), src.append("}\n").toString().getBytes());
		}
	}

	static void delete(Path dir) throws IOException {
		// Reverse order deletes children before their parents; failed deletes are ignored.
		if (Files.exists(dir)) try (Stream<Path> s = Files.walk(dir)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
	}

	static long newest(Path dir) throws IOException {
		try (Stream<Path> s = Files.walk(dir)) {
			return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
		}
	}
}
