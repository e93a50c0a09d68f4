package com.torvevia.setup;

import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Test helper of the tools' tests: a temporary folder with a copy of stubs/cms.xml, and a child JVM that runs a main on it. */
public class StubCms {
    public static final String CMS = "cmshost:6400";
    public static final String USER = "Administrator";
    public static final String PASSWORD = "Passw0rd";
    public static final String AUTH = "secEnterprise";
    public final Path dir;
    public final Path store;

    public StubCms() throws Exception {
        dir = Files.createTempDirectory("cms");
        store = dir.resolve("cms.xml");
        Files.copy(Path.of("../stubs/cms.xml"), store);
    }

    public String storeText() throws Exception {
        return Files.readString(store);
    }

    /** Queries the store as the tools see it. */
    public IInfoObjects query(String sql) throws Exception {
        System.setProperty("cms.store", store.toString());
        return ((IInfoStore) CrystalEnterprise.getSessionMgr().logon(USER, PASSWORD, CMS, AUTH).getService("InfoStore")).query(sql);
    }

    public Run run(Class<?> main, String... args) throws Exception {
        return run(List.of(), main, args);
    }

    /** Runs main in the folder, with these -D options, and waits for its exit. */
    public Run run(List<String> options, Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dcms.store=" + store));
        command.addAll(options);
        command.add(main.getName());
        command.addAll(List.of(args));
        File out = dir.resolve("stdout.txt").toFile();
        File err = dir.resolve("stderr.txt").toFile();
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
        int exit = (byte) process.waitFor();
        return new Run(exit, Files.readString(out.toPath()), Files.readString(err.toPath()));
    }

    public static class Run {
        /** as System.exit was given it, e.g. -1 */
        public final int exit;
        public final String out;
        public final String err;

        Run(int exit, String out, String err) {
            this.exit = exit;
            this.out = out;
            this.err = err;
        }
    }
}
