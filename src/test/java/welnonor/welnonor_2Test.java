/*
 * Exercises the launcher end to end. A one-time setup builds three APKs with apktool into the
 * shared apks folder, and work then copies some of them into a new temporary working folder. run
 * starts the launcher there with at most 200 open files, and each test reads the report files the
 * launcher leaves behind. Reports are checked only for substrings that must or must not appear,
 * across URL mode, SNI mode, directory mode, download mode and the -e levels driven by conf files.
 */
package welnonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the launcher as its own process in a fresh working folder, on APKs that apktool builds from
 * the decoded folders under src/test/resources.
 */
public class welnonor_2Test {

    /**
     * Set once by buildApks and read by work and by several tests, so buildApks must finish before
     * either of them runs.
     */
    static Path apks;

    @BeforeAll
    static void buildApks() throws Exception {
        apks = Files.createTempDirectory("apks");
        // "many" is app2 with 300 asset files, more than a run may hold open (see run).
        copyFolder(Paths.get("src/test/resources/app2"), apks.resolve("many"));
        // The assets folder must exist first, because Files.writeString does not create parent
        // folders.
        Files.createDirectory(apks.resolve("many/assets"));
        for (int i = 0; i < 300; i++) {
            // Each file holds one distinct URL, numbered 0 to 299, so a test can look for the last
            // one, e299, in a report.
            Files.writeString(apks.resolve("many/assets/e" + i), "https://e" + i + ".example.com/x\n");
        }
        for (String name : new String[]{"app1", "app2", "many"}) {
            Path source = apks.resolve(name);
            // "many" was already copied and filled above, and copying app2 onto it again would
            // fail because Files.copy refuses an existing target.
            if (!name.equals("many")) {
                copyFolder(Paths.get("src/test/resources", name), source);
            }
            // inheritIO shows apktool's output in the test log, and any non-zero exit fails the
            // whole class during setup.
            Process process = new ProcessBuilder("apktool", "b", source.toString(), "-o", apks.resolve(name + ".apk").toString()).inheritIO().start();
            assertEquals(0, process.waitFor());
        }
    }

    static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields the root first and each folder before its contents, so copying a
            // folder first creates it empty, and the files inside then have a place to land.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, to.resolve(from.relativize(p)));
            }
        }
    }

    /** A working folder holding the named APKs. */
    static Path work(String... names) throws IOException {
        // A fresh folder for each call keeps tempfiles/, output/ and reports from other runs out
        // of the results.
        Path dir = Files.createTempDirectory("work");
        for (String name : names) {
            Files.copy(apks.resolve(name), dir.resolve(name));
        }
        return dir;
    }

    /** Runs the launcher with at most 200 open files, so a file left open per scanned file shows. */
    static String run(Path dir, String... args) throws Exception {
        // sh sets the limit on itself, then exec replaces the shell with the launcher, which keeps
        // the limit. "$0" is the first argument after the script, here the launcher path, and "$@"
        // is the rest.
        List<String> command = new ArrayList<>(List.of("sh", "-c", "ulimit -n 200 && exec \"$0\" \"$@\""));
        // Resolved against the test's own directory, since the child runs inside dir, where a
        // relative path would point elsewhere.
        command.add(Paths.get("welnonor").toAbsolutePath().toString());
        command.addAll(Arrays.asList(args));
        Path log = dir.resolve("run.log");
        // Both stdout and stderr go to run.log inside dir, so the returned text is everything the
        // launcher printed.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        // Called in either case so that a hung launcher does not outlive the test, and the next
        // assertion then fails the test on a timeout.
        process.destroyForcibly();
        assertTrue(ended);
        return Files.readString(log);
    }

    @Test
    void helpAndWrongInput() throws Exception {
        // No APK is copied, because these checks only look at the printed text.
        Path dir = work();
        String help = run(dir, "-h");
        assertTrue(help.contains("6.-noida"));
        assertTrue(help.contains("-u https://www.xx.com/test.apk test.apk -o"));
        assertTrue(run(dir, "-xyz", "-f", "a.apk").contains("Input wrong!"));
        // An empty file name after -f also counts as wrong input.
        assertTrue(run(dir, "-url", "-f", "").contains("Input wrong!"));
        assertTrue(run(dir, "-url", "-f", "a.apk", "-zz").contains("Input wrong!"));
    }

    @Test
    void urlFileReportsOnlyItsOwnApk() throws Exception {
        // All three APKs are present, so the report can be checked for leaks from the other two.
        Path dir = work("app1.apk", "app2.apk", "many.apk");
        // -o names the report. The later runs show the default name, which is the APK name plus
        // ".txt", for example app2.apk.txt.
        run(dir, "-url", "-f", "app1.apk", "-o", "named.txt", "-noida");
        String one = Files.readString(dir.resolve("named.txt"));
        assertTrue(one.contains("  versionName: '1.1'\n"));
        assertTrue(one.contains("https://api.one.example.com/v1/login\n"));
        assertTrue(one.contains("http://192.168.1.20/admin\n"));
        assertTrue(one.contains("https://bd.one.example.com/track\n"));
        // A literal %s in the report would mean a format placeholder was left unfilled.
        assertFalse(one.contains("%s"));
        // A second run in the same folder: tempfiles/ still holds app1's decoded files.
        run(dir, "-url", "-f", "app2.apk", "-noida");
        String two = Files.readString(dir.resolve("app2.apk.txt"));
        assertTrue(two.contains("  versionName: '2.2'\n"));
        assertTrue(two.contains("https://api.two.example.com/v2/pay\n"));
        // "one" would show up here if app1's files left in tempfiles/ were reported for app2.
        assertFalse(two.contains("one"));
        // A changed file under an old name is decoded again.
        Files.copy(apks.resolve("app2.apk"), dir.resolve("app1.apk"), StandardCopyOption.REPLACE_EXISTING);
        run(dir, "-url", "-f", "app1.apk", "-noida");
        // app1.apk now holds app2's bytes, so the report must show app2's URL and not the earlier
        // decode of the old file.
        assertTrue(Files.readString(dir.resolve("app1.apk.txt")).contains("https://api.two.example.com/v2/pay\n"));
        run(dir, "-url", "-f", "many.apk", "-noida");
        // e299 is the last asset written, so finding it shows that all 300 files were scanned
        // under the 200-file limit.
        assertTrue(Files.readString(dir.resolve("many.apk.txt")).contains("https://e299.example.com/x\n"));
    }

    @Test
    void sniFileReportsHostsWithoutPrivateAddress() throws Exception {
        Path dir = work("app1.apk", "many.apk");
        run(dir, "-sni", "-f", "app1.apk", "-noida");
        String report = Files.readString(dir.resolve("app1.apk.txt"));
        assertTrue(report.contains("https://api.one.example.com\n"));
        assertTrue(report.contains("https://bd.one.example.com\n"));
        // SNI entries are cut to scheme and host, so no path such as /v1 appears, and the private
        // 192.168 address is left out entirely.
        assertFalse(report.contains("/v1"));
        assertFalse(report.contains("192.168"));
        run(dir, "-sni", "-f", "many.apk", "-noida");
        assertTrue(Files.readString(dir.resolve("many.apk.txt")).contains("https://e299.example.com\n"));
    }

    @Test
    void sniDirWritesOneReportPerApk() throws Exception {
        Path dir = work();
        Files.createDirectory(dir.resolve("in"));
        Files.copy(apks.resolve("app1.apk"), dir.resolve("in/app1.apk"));
        Files.copy(apks.resolve("app2.apk"), dir.resolve("in/app2.apk"));
        run(dir, "-sni", "-d", "in/", "-noida");
        // Directory mode writes its reports under output/ in the working folder, one per APK, each
        // named after its APK.
        String one = Files.readString(dir.resolve("output/app1.apk.txt"));
        String two = Files.readString(dir.resolve("output/app2.apk.txt"));
        assertTrue(one.contains("  versionName: '1.1'\n") && one.contains("https://api.one.example.com\n"));
        assertFalse(one.contains("two"));
        assertTrue(two.contains("  versionName: '2.2'\n") && two.contains("https://api.two.example.com\n"));
        assertFalse(two.contains("one"));
    }

    @Test
    void urlDownloadReportsOnTheFile() throws Exception {
        byte[] apk = Files.readAllBytes(apks.resolve("app1.apk"));
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path serves app1.apk; /chunked.apk gets length 0, which makes the server send it in
        // chunks, with no Content-Length.
        server.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders selects chunked encoding. Every other path gets
            // a fixed Content-Length equal to the APK size.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/chunked.apk") ? 0 : apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        try {
            Path dir = work();
            String base = "http://localhost:" + server.getAddress().getPort();
            // -u takes the URL followed by the local file name, and the report is named after that
            // local name.
            run(dir, "-url", "-u", base + "/app1.apk", "got.apk", "-noida");
            assertTrue(Files.readString(dir.resolve("got.apk.txt")).contains("https://api.one.example.com/v1/login\n"));
            run(dir, "-url", "-u", base + "/chunked.apk", "chunked.apk", "-noida");
            assertTrue(Files.readString(dir.resolve("chunked.apk.txt")).contains("https://api.one.example.com/v1/login\n"));
        } finally {
            // stop(0) shuts the server down without waiting, and it also runs when an assertion
            // has failed.
            server.stop(0);
        }
    }

    /** Each -e level: -e2 with the shipped confs/, -e3 and -e1 with conf files the test writes. */
    @Test
    void levelsDropAndKeepByTheirConfs() throws Exception {
        Path dir = work();
        Files.createDirectory(dir.resolve("in"));
        Files.copy(apks.resolve("app1.apk"), dir.resolve("in/app1.apk"));
        // The project's confs/ folder is copied so this test can overwrite conf files without
        // touching the originals.
        copyFolder(Paths.get("confs"), dir.resolve("confs"));
        run(dir, "-sni", "-d", "in/", "-e2", "-noida");
        String e2 = Files.readString(dir.resolve("output/app1.apk.txt"));
        // At -e2, hosts listed in the shipped confs are expected to be gone while the app's own
        // API host stays.
        assertFalse(e2.contains("github") || e2.contains("qq"));
        assertTrue(e2.contains("https://api.one.example.com\n"));

        // Only the pattern "bd" is left in this conf. At -e3 only hosts matching it are kept, so
        // the bd host stays and the api host goes.
        Files.writeString(dir.resolve("confs/appselected.conf"), "bd\n");
        run(dir, "-sni", "-d", "in/", "-e3", "-noida");
        String e3 = Files.readString(dir.resolve("output/app1.apk.txt"));
        assertTrue(e3.contains("https://bd.one.example.com\n"));
        assertFalse(e3.contains("api.one") || e3.contains("qq"));

        // At -e1 only the host listed here is dropped, while the others, including one that -e2
        // removed, are kept.
        Files.writeString(dir.resolve("confs/patterns.conf"), "github\n");
        run(dir, "-sni", "-f", "in/app1.apk", "-e1", "-noida");
        String e1 = Files.readString(dir.resolve("app1.apk.txt"));
        assertFalse(e1.contains("github"));
        assertTrue(e1.contains("https://open.qq.com\n") && e1.contains("https://api.one.example.com\n"));
    }

    @Test
    void idaStandInFindsUrlsInSoFiles() throws Exception {
        // The same APK is run twice, once without -noida and once with it, each time in a fresh
        // folder.
        for (String[] args : new String[][]{{"-url", "-f", "app1.apk"}, {"-url", "-f", "app1.apk", "-noida"}}) {
            Path dir = work("app1.apk");
            // Links the helper from the project's stubs folder under the same name inside the
            // working folder.
            Files.createSymbolicLink(dir.resolve("idafree-8.2"), Paths.get("stubs/idafree-8.2").toAbsolutePath());
            run(dir, args);
            // Only the run without -noida has the stand-in write libx.asm and reports its URL.
            assertEquals(args.length == 3, Files.readString(dir.resolve("app1.apk.txt")).contains("https://native.one.example.com/so\n"));
        }
    }
}
