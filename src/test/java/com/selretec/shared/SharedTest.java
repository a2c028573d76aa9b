/*
 * Robolectric tests that pin down the shared file and layout helpers: path splitting and gluing,
 * extensions, name cleaning, text and binary file I/O, folder handling, shell commands, and
 * horizontal rules. The file tests make paths through path(), so each works inside the temporary
 * folder that the rule makes afresh for it. The tests run on the host JVM with the Android
 * framework shadowed, so runCommand and the POSIX permission checks meet the host's shell and file
 * system.
 */
package com.selretec.shared;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SharedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolves a name under the temporary root; the name may hold slashes, as in "a/b.txt", and
     * its folders need not exist yet.
     */
    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void pathsSplitGlueAndTellAbsolute() {
        // Both / and \ count as separators: "a/b\\c" splits at its last backslash into "a/b" and
        // "c", and a bare name has an empty dirname.
        assertEquals("a/b", FileOps.dirname("a/b\\c"));
        assertEquals("c", FileOps.basename("a/b\\c"));
        assertEquals("", FileOps.dirname("c"));
        assertEquals("c", FileOps.basename("c"));
        assertNull(FileOps.dirname(null));
        // glue joins with the separator the first part already uses, not a fixed one.
        assertEquals("a\\b\\c", FileOps.glue("a\\b", "c"));
        assertEquals("a/b/c", FileOps.glue("a/b", "c"));

        assertTrue(FileOps.isAbsolute("/x"));
        assertTrue(FileOps.isAbsolute("C:\\x"));
        // Strict isAbsolute takes a drive letter only with a backslash after it; the lenient
        // Windows check also takes a forward slash.
        assertFalse(FileOps.isAbsolute("C:/x"));
        assertTrue(FileOps.isAbsoluteWindowsLenient("C:/x"));
        assertFalse(FileOps.isAbsoluteWindows("x"));
        assertFalse(FileOps.isAbsoluteLinux("\\x"));
        assertFalse(FileOps.isAbsoluteLinux(" "));
        // Scheme matching ignores case but rejects schemes it does not know, such as "ab".
        assertTrue(FileOps.isAbsoluteUrl("HTTP://x"));
        assertFalse(FileOps.isAbsoluteUrl("ab://x"));
        assertFalse(FileOps.isAbsoluteUrl(null));
    }

    @Test
    public void extensionsSingleAndDouble() {
        // getExtension keeps only the text after the last dot, while getExtensionDouble yields two
        // parts for "song.mp3.xml" but only "gz" for "a.tar.gz".
        assertEquals("gz", FileOps.getExtension("/sdcard/back_up.tar.gz"));
        assertEquals("", FileOps.getExtension("readme"));
        assertEquals("mp3.xml", FileOps.getExtensionDouble("song.mp3.xml"));
        assertEquals("gz", FileOps.getExtensionDouble("a.tar.gz"));
        assertEquals("", FileOps.getExtensionDouble("readme"));
        assertEquals("song", FileOps.removeExtensionDouble("song.mp3.xml"));
        assertEquals("readme", FileOps.removeExtensionDouble("readme"));
        assertEquals("a.md", FileOps.changeExtension("a.txt", "md"));
        assertEquals("a.md", FileOps.changeExtension("a", "md"));
        assertTrue(FileOps.isExtension("A.TXT", "txt"));
        assertFalse(FileOps.isExtension("a.txt", "md"));
        assertFalse(FileOps.isExtension(null, "txt"));
    }

    @Test
    public void namesAreCleaned() {
        // cleanTitle drops the extension and the leading space, turns each angle bracket into a
        // space (hence the doubled spaces) and capitalises each word.
        assertEquals("My  Best  Song", FileOps.cleanTitle(" my <best> SONG.mp3"));
        assertEquals("", FileOps.cleanTitle(" "));
        assertEquals("my_song", FileOps.cleanNbn("My Song!"));
        assertEquals("my_song.mp3", FileOps.cleanBasename("My Song!.MP3"));
        // With no extension, cleanBasename still leaves a trailing dot.
        assertEquals("readme.", FileOps.cleanBasename("readme"));
        assertEquals("/music/my_song.mp3.xml", FileOps.cleanFilename("/music/My Song.MP3.xml"));
    }

    @Test
    public void textFilesWriteReadAndCopy() {
        String file = path("a/b.txt");
        // The \r\n that is written reads back as \n, and the list reader gives lines without their
        // line endings.
        assertTrue(FileOps.writeTextFile(file, "one\r\ntwo\n"));
        assertEquals("one\ntwo\n", FileOps.readTextFileIntoString(file));
        assertEquals(Arrays.asList("one", "two"), FileOps.readTextFileIntoArrayList(file));

        final ArrayList<String> seen = new ArrayList<String>();
        assertTrue(FileOps.readTextFileWithCallback(file, new FileOps.Callback() {
            public boolean processLine(String line) {
                seen.add(line);
                // Returning false from processLine stops the reading after the first line, yet the
                // call as a whole still returns true.
                return false;
            }
        }));
        assertEquals(Arrays.asList("one"), seen);

        assertTrue(FileOps.copyTextFile(file, path("copy.txt")));
        assertEquals("one\ntwo\n", FileOps.readTextFileIntoString(path("copy.txt")));

        // A missing file gives false, an empty string or an empty list instead of an exception, so
        // the null callback is never reached.
        String missing = path("missing.txt");
        assertFalse(FileOps.readTextFileWithCallback(missing, null));
        assertEquals("", FileOps.readTextFileIntoString(missing));
        assertTrue(FileOps.readTextFileIntoArrayList(missing).isEmpty());
        assertFalse(FileOps.copyTextFile(missing, path("copy.txt")));
    }

    @Test
    public void binaryFilesCopyAndReadLoggingUnderTheAppTag() throws Exception {
        // A length of 2 * BUFFER_SIZE + 7 needs two full buffers plus a short one, so a copy loop
        // that mishandles its last short read fails the array comparison.
        byte[] bytes = new byte[FileOps.BUFFER_SIZE * 2 + 7];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        File from = tmp.newFile("from.bin");
        java.nio.file.Files.write(from.toPath(), bytes);

        assertTrue(FileOps.copyBinaryFile(from.getPath(), path("to.bin")));
        assertArrayEquals(bytes, FileOps.readBinaryFile(path("to.bin")));
        // The newest entry under the "HugeClock" tag must start with "Copied", which ties the
        // copy's log to the app's tag.
        assertTrue(ShadowLog.getLogsForTag("HugeClock").get(ShadowLog.getLogsForTag("HugeClock").size() - 1).msg.startsWith("Copied"));

        assertFalse(FileOps.copyBinaryFile(path("missing.bin"), path("to.bin")));
        // Unlike the text readers, readBinaryFile throws FileNotFoundException for a missing file.
        try {
            FileOps.readBinaryFile(path("missing.bin"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void foldersMadeListedRenamedAndRemoved() throws Exception {
        assertFalse(FileOps.ensureDirExists(null));
        assertTrue(FileOps.ensureDirExists(path("d/e")));
        assertTrue(FileOps.isDirectory(path("d/e")));
        assertTrue(FileOps.ensureDirForFileExists(path("f/g/h.txt")));
        assertTrue(FileOps.isDirectory(path("f/g")));
        assertTrue(FileOps.mkdir(path("m"), true));

        assertTrue(FileOps.touch(path("m/b.txt")));
        assertEquals(0, FileOps.getSize(path("m/b.txt"), -1));
        File owned = new File(path("m/b.txt"));
        // Clearing read access for everyone and then granting it to the owner alone leaves others
        // unable to read, so ensureWorldReadable has to grant it back.
        owned.setReadable(false, false);
        owned.setReadable(true, true);
        assertTrue(FileOps.ensureWorldReadable(owned.getPath()));
        assertTrue(Files.getPosixFilePermissions(owned.toPath()).contains(PosixFilePermission.OTHERS_READ));
        FileOps.writeTextFile(path("m/C.txt"), "c");
        assertTrue(FileOps.touch(path("m/C.txt")));
        assertEquals(1, FileOps.getSize(path("m/C.txt"), -1));
        FileOps.writeTextFile(path("m/x.txt"), "x");
        assertTrue(FileOps.rename(path("m/x.txt"), path("m/a.txt")));
        // The listing is sorted without regard to case, so "C.txt" comes after "b.txt".
        assertEquals(Arrays.asList("a.txt", "b.txt", "C.txt"), FileOps.getSortedDir(path("m")));
        assertEquals("x", FileOps.readTextFileIntoString(path("m/a.txt")).trim());

        assertTrue(FileOps.rmDirContents(path("m")));
        assertTrue(FileOps.getSortedDir(path("m")).isEmpty());
        FileOps.touch(path("d/e/f.txt"));
        // rmDirContents fails on a folder that holds a non-empty subfolder, while rmtree removes
        // the whole tree.
        assertFalse(FileOps.rmDirContents(path("d")));
        assertTrue(FileOps.rmtree(path("d")));
        assertTrue(FileOps.isMissing(path("d")));
    }

    @Test
    public void runCommandGivesLinesAndExitCode() {
        // The commands run in the host's shell; "false" exits non-zero and prints nothing, and
        // getFirstLine then gives "" rather than null.
        FileOps.CmdResponse echo = FileOps.runCommand("echo hi");
        assertEquals(Arrays.asList("hi"), echo.lines);
        assertTrue(echo.isSuccess());
        assertEquals("hi", echo.getFirstLine());
        FileOps.CmdResponse no = FileOps.runCommand("false");
        assertTrue(no.isFail());
        assertEquals("", no.getFirstLine());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void layoutRulesAndItalic() {
        Context ctx = RuntimeEnvironment.getApplication();
        TableLayout table = new TableLayout(ctx);
        // In a TableLayout the rule itself is the appended child; in a LinearLayout it comes
        // wrapped in a padded LinearLayout whose first child is the thicker line.
        View rule = Layout.appendHorizontalRule(ctx, table);
        assertEquals(rule, table.getChildAt(0));
        assertEquals(2, rule.getLayoutParams().height);
        assertEquals(0xFF909090, ((ColorDrawable) rule.getBackground()).getColor());

        LinearLayout linear = new LinearLayout(ctx);
        View wrapper = Layout.appendHorizontalRule(ctx, linear);
        assertEquals(wrapper, linear.getChildAt(0));
        assertEquals(8, wrapper.getPaddingTop());
        assertEquals(8, wrapper.getPaddingBottom());
        assertEquals(4, ((LinearLayout) wrapper).getChildAt(0).getLayoutParams().height);

        TextView text = new TextView(ctx);
        Layout.makeItalic(text);
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
    }
}
