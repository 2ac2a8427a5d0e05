/*
 * Exercises the vest Gradle plugin on throwaway Android application projects built with
 * ProjectBuilder. Each project gets the vest switches set before evaluation, then has task actions
 * run directly. Outputs are checked by re-encrypting the expected content with the same
 * deterministic AES scheme and comparing the ciphertext. Written timestamps are checked against
 * the wall-clock window recorded around each task run.
 */
package com.first.time.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;
import com.first.time.plugin.task.VestInsertTask;
import com.first.time.plugin.task.VestMappingTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VestTimePluginTest {

    /**
     * A fresh temporary folder is used for each test and removed afterwards, so projects never
     * share a build directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * before and after bracket the last run() call, so any timestamp a task writes must fall
     * between them.
     */
    private long before;
    private long after;

    /**
     * The Android plugin is applied before the vest plugin because the vest plugin refuses to
     * apply without it.
     */
    private Project app(boolean timeFieEnable, boolean jsFileEnable) throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "src/main").mkdirs();
        // The Android plugin needs a manifest with a package name to configure the project.
        Files.write(new File(dir, "src/main/AndroidManifest.xml").toPath(), "<manifest package=\"a.b\" />".getBytes());
        Project project = ProjectBuilder.builder().withProjectDir(dir).build();
        project.getPluginManager().apply("com.android.application");
        project.getPluginManager().apply("com.first.time.vest");
        // The compile SDK must be set before evaluation, because the Android plugin checks it
        // then.
        android(project).compileSdkVersion(30);
        VestExtension vest = (VestExtension) project.getExtensions().getByName("vest");
        vest.timeFieEnable = timeFieEnable;
        vest.jsFileEnable = jsFileEnable;
        ((ProjectInternal) project).evaluate();
        return project;
    }

    private static AppExtension android(Project project) {
        return (AppExtension) project.getExtensions().getByName("android");
    }

    /**
     * Executes the task's actions in order, bypassing Gradle's scheduler, so dependencies and
     * up-to-date checks are skipped.
     */
    private void run(Task task) {
        before = System.currentTimeMillis();
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
        after = System.currentTimeMillis();
    }

    private static String read(InputStream in) {
        // The lines are joined with no separator, so line breaks are dropped; script() therefore
        // expects the encryption of the resource without line breaks.
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.joining());
    }

    /**
     * Names the mode in full and builds the key the same way AESUtil does; because ECB is
     * deterministic, tests can compare ciphertexts with equals.
     */
    private static String encrypt(String content, int flag) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(String.format("%016d", flag).getBytes(), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private String script() throws Exception {
        return encrypt(read(getClass().getClassLoader().getResourceAsStream("assets/cocos2d-js-min.js")), Constants.JS_FLAG);
    }

    /**
     * The exact millisecond the task used is unknown, so every value in the window is tried; a run
     * lasting 40 ms needs up to 41 encryptions.
     */
    private boolean isTime(String text) throws Exception {
        for (long t = before; t <= after; t++) {
            if (encrypt(String.valueOf(t), Constants.TIME_FLAG).equals(text)) {
                return true;
            }
        }
        return false;
    }

    private List<String> runVest(Project project) throws Exception {
        run(project.getTasks().getByName("vestDebug"));
        List<String> texts = new ArrayList<>();
        // listFiles gives no fixed order, so callers treat the result as unordered.
        for (File file : new File(project.getBuildDir(), "intermediates/assets/vestAssets").listFiles()) {
            // Each asset name must be 5 to 9 lower-case letters.
            assertTrue(file.getName(), file.getName().matches("[a-z]{5,9}"));
            texts.add(read(new FileInputStream(file)));
        }
        return texts;
    }

    @Test
    public void applyAddsExtensionAndVestTaskPerVariant() throws Exception {
        Project project = app(true, true);
        assertTrue(project.getExtensions().getByName("vest") instanceof VestExtension);
        assertTrue(project.getTasks().getByName("vestRelease") instanceof VestMappingTask);
        Task vestDebug = project.getTasks().getByName("vestDebug");
        assertTrue(vestDebug instanceof VestMappingTask);
        // The vest task must be wired into asset generation so that it runs before assets are
        // packaged.
        assertTrue(project.getTasks().getByName("generateDebugAssets").getDependsOn().contains(vestDebug));
    }

    @Test
    public void applyWithoutAndroidApplicationFails() {
        try {
            // A bare project has no Android application plugin applied.
            ProjectBuilder.builder().build().getPluginManager().apply("com.first.time.vest");
            fail();
        } catch (Exception e) {
            // Gradle wraps the plugin's exception, so the plugin's message is on the cause.
            assertEquals("Android Application plugin required", e.getCause().getMessage());
        }
    }

    @Test
    public void vestTaskWritesEncryptedTimeAndScript() throws Exception {
        Project project = app(true, true);
        File dir = new File(project.getBuildDir(), "intermediates/assets/vestAssets");
        dir.mkdirs();
        // A stale file is planted first; since exactly two files remain afterwards, the task must
        // have emptied the folder before writing.
        assertTrue(new File(dir, "stale.txt").createNewFile());
        List<String> texts = runVest(project);
        assertEquals(2, texts.size());
        // Removing the script ciphertext leaves only the time entry, whatever the listing order
        // was.
        assertTrue(texts.remove(script()));
        assertTrue(isTime(texts.get(0)));
        // The output folder must be registered as a main asset source directory, or the Android
        // build would not pick it up.
        assertTrue(android(project).getSourceSets().getByName("main").getAssets().getSrcDirs().contains(dir));
    }

    @Test
    public void vestSwitchesTurnFilesOff() throws Exception {
        // With the time switch off, only the script file is written; with the script switch off,
        // only the encrypted time is written.
        assertEquals(Collections.singletonList(script()), runVest(app(false, true)));
        List<String> texts = runVest(app(true, false));
        assertEquals(1, texts.size());
        assertTrue(isTime(texts.get(0)));
    }

    @Test
    public void insertTaskWritesAndPacksSystemProperty() throws Exception {
        Project project = app(true, true);
        // The task is created by hand and bound to the debug variant only, which setScope needs
        // before it runs.
        VestInsertTask task = project.getTasks().create("insertDebug", VestInsertTask.class);
        for (ApplicationVariant variant : android(project).getApplicationVariants()) {
            if (variant.getName().equals("debug")) {
                task.setScope(project, variant);
            }
        }
        run(task);
        File build = project.getBuildDir();
        String time = read(new FileInputStream(new File(build, "intermediates/assets/debug/mergeDebugAssets/system.property")));
        // This file holds the time as plain decimal milliseconds, not ciphertext, so it is parsed
        // and range-checked directly.
        assertTrue(before <= Long.parseLong(time) && Long.parseLong(time) <= after);
        try (ZipFile zip = new ZipFile(new File(build, "intermediates/compressed_assets/debug/out/assets/system.property.jar"))) {
            // The jar must hold exactly one entry, under assets/, with the same text as the merged
            // file.
            assertEquals(1, zip.size());
            assertEquals(time, read(zip.getInputStream(zip.getEntry("assets/system.property"))));
        }
    }
}
