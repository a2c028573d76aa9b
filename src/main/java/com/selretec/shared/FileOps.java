/*
 * Static helpers for an Android app's file work: checking external storage, splitting and joining
 * path strings, reading file metadata and permissions, deleting and copying files, reading and
 * writing text and binary data, and running shell commands. The path and extension helpers only
 * manipulate strings and accept either slash; the "double" extension variants treat a trailing
 * "xml" as part of a two-part extension. Text reading goes through readTextFileWithCallback, which
 * feeds each line to a Callback such as the private collectors that build a String or a list. Most
 * failures come back as false, an empty result or a caller's default rather than an exception, and
 * log messages use the shared tag held by SharedMain.
 */
package com.selretec.shared;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileOps {
    /**
     * Chunk size in bytes (5120) for the binary copy, the cache-warming reads and the buffered
     * readers in copyTextFile and dumpStream.
     */
    public static final int BUFFER_SIZE = 5 * 1024;
    /**
     * Negative sentinels, so no length that File reports can equal them.
     */
    public static final int NOT_CHECKED = -2;
    public static final int MISSING = -1;
    public static final int MEGA = 1024 * 1024;
    private static final int N_RETRY = 30;

    public static String getExternalStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Built from the parent of the external storage directory plus a fixed suffix; nothing here
     * checks that the path exists.
     */
    public static String getUsbDisk_BAD() {
        return Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath() + "/udisk/usb/USB_DISK0";
    }

    /**
     * Probes writability by actually creating a file under DCIM, making DCIM first if it is
     * missing; returns false when DCIM can't be made, the probe can't be created, or an
     * IOException is thrown.
     */
    private static boolean checkFsWritable() {
        String directoryName = getExternalStorage() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        // Create a temporary file to see whether a volume is really writeable.
        // It's important not to put it in the root directory which may have a
        // limit on the number of files.
        String fullFileName = directoryName + "/" + ".probe";
        File f = new File(fullFileName);
        try {
            // createNewFile returns false when the file already exists, so a leftover probe is
            // removed first; otherwise a writable volume would read as not writable.
            if (f.exists()) {
                f.delete();
            }
            if (!f.createNewFile()) {
                return false;
            }
            f.delete();
        } catch (IOException ex) {
            return false;
        }

        return true;
    }

    /**
     * Outcomes by state: mounted and write required runs the probe; mounted without that
     * requirement is true; mounted read-only is true only when write access isn't required; any
     * other state is false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();

        boolean supportsBulkStorage = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                supportsBulkStorage = checkFsWritable();
            } else {
                supportsBulkStorage = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            supportsBulkStorage = true;
        }
        return supportsBulkStorage;
    }

    //------------- SD Card section -----------------

    public boolean isSdMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Counts a directory as mounted only when it lists at least one entry; an empty directory, a
     * plain file and an unreadable path all give false, because listFiles returns null or an empty
     * array.
     */
    public static boolean isMounted(String dir) {
        if (dir == null)
            return false;

        File directory = new File(dir);
        File[] files = directory.listFiles();
        if (files == null)
            return false;
        else
            return files.length > 0;
    }

    public static boolean isExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    public static boolean isMissing(String filePath) {
        return !isExists(filePath);
    }

    public static boolean isReadable(String path) {
        File file = new File(path);
        return file.canRead();
    }

    public static boolean isDirectory(String dirPath) {
        return new File(dirPath).isDirectory();
    }

    /**
     * Returns true when anything at all exists at the path, even a plain file; otherwise mkdirs
     * creates the directory and any missing parents.
     */
    public static boolean ensureDirExists(String dirPath) {
        if (dirPath == null) {
            return false;
        } else {
            File fd = new File(dirPath);
            if (fd.exists()) {
                // Warn if it is occupied by a file?
                return true;
            } else {
                return fd.mkdirs();
            }
        }
    }

    public static boolean ensureDirForFileExists(String dirFilePath) {
        if (dirFilePath == null) {
            return false;
        } else {
            File fd = new File(dirFilePath);
            File dir;

            dir = fd.getParentFile();
            // Succeeds without creating anything when the parent already exists. A bare file name
            // has no parent: it lives in the current directory.
            if (dir == null || dir.exists()) {
                return true;
            } else {
                return dir.mkdirs();
            }
        }
    }

    /**
     * The default lets a caller tell a missing file from an empty one, since File.length is 0 in
     * both cases.
     */
    public static long getSize(String filePath, long def) {
        File f = new File(filePath);
        if (!f.exists()) return def;
        return f.length();
    }

    public static long getModifyTime(String filePath, long def) {
        File f = new File(filePath);
        if (!f.exists()) return def;
        return f.lastModified();
    }

    public static boolean setModifyTime(String filePath, long lastTime) {
        File f = new File(filePath);
        return f.setLastModified(lastTime);
    }

    /**
     * Opening a FileOutputStream creates a zero-length file; a missing parent directory makes the
     * constructor throw FileNotFoundException, which ends as false.
     */
    private static boolean makeEmptyFile(String fp) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(fp));
            fos.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * An existing file keeps its contents and only gets its modification time set to now; a
     * missing one is created empty.
     */
    public static boolean touch(String fp) {
        if (isExists(fp)) {
            return setModifyTime(fp, System.currentTimeMillis());
        } else {
            return makeEmptyFile(fp);
        }
    }

    /**
     * File.renameTo may refuse to replace an existing file, so any target is deleted first; the
     * result comes from the rename alone, not the delete.
     */
    public static boolean rename(String fromStr, String toStr) {
        File from = new File(fromStr);
        File to = new File(toStr);
        if (to.exists()) to.delete();
        return from.renameTo(to);
    }


    private static final Pattern url_pattern = Pattern.compile("^([a-z]{3,}+)://", Pattern.CASE_INSENSITIVE);
    /**
     * The strict form needs a backslash after the drive letter ("C:\music"); the lenient one also
     * takes a forward slash ("C:/music"). Neither is anchored, so a match anywhere in the string
     * counts.
     */
    private static final Pattern windows_absolute_pattern = Pattern.compile("[a-z]:\\\\", Pattern.CASE_INSENSITIVE);
    private static final Pattern windows_absolute_lenient_pattern = Pattern.compile("[a-z]:[/\\\\]", Pattern.CASE_INSENSITIVE);


    /* When working with urls we ONLY allow forward slash. */
    public static boolean isAbsoluteLinux(String path) {
        if (Util.isSpace(path)) return false;
        // Only a leading forward slash counts, so "\dir" is not absolute here.
        return (path.charAt(0) == getUrlSlash());
    }

    public static boolean isAbsoluteUrl(String path) {
        if (Util.isSpace(path)) return false;
        Matcher pat_match = url_pattern.matcher(path);

        String protocol = "";
        if (pat_match.find())
            protocol = pat_match.group(1).toLowerCase();
        return protocol.length() >= 3;
    }

    /**
     * Needs the backslash form; "D:/a" is accepted only by isAbsoluteWindowsLenient.
     */
    public static boolean isAbsoluteWindows(String path) {
        Matcher mat = windows_absolute_pattern.matcher(path);
        return mat.find();
    }

    public static boolean isAbsoluteWindowsLenient(String path) {
        Matcher mat = windows_absolute_lenient_pattern.matcher(path);
        return mat.find();
    }

    /**
     * Checks the leading slash and the strict drive form only; URLs and "D:/a" are not counted.
     */
    public static boolean isAbsolute(String path) {
        return isAbsoluteLinux(path) || isAbsoluteWindows(path);
    }

    /**
     * Returns the index of whichever slash kind occurs later, so mixed paths split at their final
     * separator; -1 when there is none or the path is null.
     */
    private static int lastSlash(String path) {
        if (path == null) return -1;

        int pos = path.lastIndexOf('/');
        int pos2 = path.lastIndexOf('\\');
        if (pos > pos2)
            return pos;
        return pos2;
    }

    /**
     * "/sdcard/a.txt" splits at index 7 into "/sdcard" and, in basename, "a.txt"; "/a.txt" gives
     * an empty dirname, as does a name with no slash.
     */
    public static String dirname(String path) {
        if (path == null)
            return null;

        int pos = lastSlash(path);
        if (pos < 0)
            return "";
        return path.substring(0, pos);
    }

    public static String basename(String path) {
        if (path == null)
            return null;

        int pos = lastSlash(path);
        if (pos < 0)
            return path;
        return path.substring(pos + 1);
    }

    /**
     * Joins with the first slash kind found in dir, so glue("C:\music", "a.mp3") gives
     * "C:\music\a.mp3"; a dir with no slash gets the native separator.
     */
    public static String glue(String dir, String filename) {
        return dir + getSlash(dir) + filename;
    }

    /**
     * An empty File.separator falls back to the forward slash.
     */
    public static char getNativeSlash() {
        String s = File.separator;
        if (s.length() == 0)
            return getUrlSlash();
        else
            return s.charAt(0);
    }

    /* Get the first slash, not the most common, we assume it is a homogeneous list.
     * If no slash, then return the native slash.
     */
    public static char getSlash(String path) {
        // The scan stops at the first slash of either kind; "a\b/c" gives a backslash.
        for (int k = 0; k < path.length(); ++k) {
            if (path.charAt(k) == '/') return '/';
            if (path.charAt(k) == '\\') return '\\';
        }
        return getNativeSlash();
    }

    /* Urls always use the linux slash. */
    public static char getUrlSlash() {
        return '/';
    }

    /**
     * Passing false for ownerOnly grants read access to everyone, not just the owner.
     */
    public static boolean makeWorldReadable(String filename) {
        File ff = new File(filename);
        return ff.setReadable(true, false);
    }

    public static boolean isWorldReadable(String filename) {
        // Checks the others' read permission. Below API 26 it can't be read, so false is returned.
        if (Util.getAndroidLevelInt() < Build.VERSION_CODES.O) return false;
        try {
            return Files.getPosixFilePermissions(new File(filename).toPath()).contains(PosixFilePermission.OTHERS_READ);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean ensureWorldReadable(String filename) {
        // Permissions are left unchanged when everyone can already read the file.
        if (isWorldReadable(filename))
            return true;
        return makeWorldReadable(filename);
    }

    /**
     * The &= lets both permission calls run even when the first fails; the result is true only
     * when both succeed.
     */
    public static boolean makeWorldAccessable(String path) {
        File ff = new File(path);
        boolean success = true;
        success &= ff.setReadable(true, false);
        success &= ff.setWritable(true, false);
        return success;
    }

    /**
     * A plain file at the path fails isDirectory, and then mkdirs fails, giving false.
     */
    public static boolean mkdir(String dirName, boolean setRead) {
        File dir = new File(dirName);

        if (!dir.isDirectory()) {
            Log.i(SharedMain.log_tag, "Dir does not exist, making it.  dir=" + dir.getAbsolutePath());
            if (!dir.mkdirs()) {
                return false;
            }
        }
        // Only the named directory is opened up, not any parents mkdirs created, and a failure
        // here doesn't change the true result.
        if (setRead) makeWorldAccessable(dirName);
        return true;
    }

    /**
     * A single delete, so a non-empty directory is not removed and false comes back.
     */
    public static boolean remove(String filename) {
        File file = new File(filename);
        return file.delete();
    }

    /**
     * A path that doesn't exist counts as already deleted, so rmtree on a missing path returns
     * true.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return true;

        boolean ok = true;
        if (fileOrDirectory.isDirectory()) {
            // Children go first because a non-empty directory cannot be deleted. The && stops the
            // deleting at the first failure. A directory that can't be listed can't be emptied.
            File[] children = fileOrDirectory.listFiles();
            if (children == null) return false;
            for (File child : children)
                ok = ok && deleteRecursive(child);
        }
        return ok && fileOrDirectory.delete();
    }

    public static boolean rmtree(String filename) {
        File file = new File(filename);
        return deleteRecursive(file);
    }

    /**
     * Deletes one level only: a subdirectory that still holds entries fails its delete, makes ok
     * false, and the && then skips the remaining entries. A missing path or a plain file returns
     * true without deleting anything.
     */
    public static boolean rmDirContents(String dirname) {
        File dir = new File(dirname);
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return true;

        File[] files = dir.listFiles();
        if (files == null) return false;
        boolean ok = true;
        for (File f : files)
            ok = ok && f.delete();
        return ok;
    }

    /**
     * Sorts by name ignoring case, so "b.txt", "A.txt", "c" become "A.txt", "b.txt", "c"; a
     * directory that can't be listed yields an empty array instead of null.
     */
    public static File[] getSortedDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File arg0, File arg1) {
                return arg0.getName().compareToIgnoreCase(arg1.getName());
            }
        });
        return files;
    }

    /**
     * Same order as the File version, but only the bare names are returned.
     */
    public static ArrayList<String> getSortedDir(String pathname) {
        ArrayList<String> output = new ArrayList<String>();
        File dirpath = new File(pathname);
        for (File f : getSortedDir(dirpath)) {
            output.add(f.getName());
        }
        return output;
    }

    /**
     * The three close helpers swallow close errors so that cleanup on an error path can't throw
     * over the failure being handled.
     */
    private static void closeBr(BufferedReader br) {
        try {
            br.close();
        } catch (IOException e) {
            // Ignore.
        }
    }

    private static void closeIs(InputStream dis) {
        try {
            dis.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    private static void closeOs(Closeable out) {
        try {
            out.close();
        } catch (IOException e) {
            // Ignore.
        }
    }

    /**
     * Returns true only after both streams close cleanly. A missing source or unwritable target is
     * logged as not found; other read or write errors are logged separately, and either way false
     * is returned. FileNotFoundException is caught first because it is a subclass of IOException
     * and a later catch would not compile.
     */
    public static boolean copyBinaryFile(String oldPath, String newPath) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            inStream = new FileInputStream(oldFile); //read from old_file
            // The source is opened first, so a missing source never creates or truncates the
            // destination.
            outStream = new FileOutputStream(newFile); //write to this_file

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // read returns -1 at end of file; each pass writes only the bytes actually read, so
            // the last partial chunk isn't padded.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            outStream.close();
            Log.i(SharedMain.log_tag, "Copied " + oldPath + " to " + newPath);
            return true;
        } catch (FileNotFoundException ex) {
            Log.i(SharedMain.log_tag, "copyfile: could not find " + ex.getMessage() + " in the specified directory.");
        } catch (IOException e) {
            Log.i(SharedMain.log_tag, "copyfile: " + e.getMessage());
        }
        // A failed copy closes what it opened.
        if (inStream != null) closeIs(inStream);
        if (outStream != null) closeOs(outStream);
        return false;
    }

    /**
     * A null path gives null; a missing file throws FileNotFoundException from the stream
     * constructor, and an empty file gives a zero-length array without any read.
     */
    public static byte[] readBinaryFile(String filePath) throws IOException {
        if (filePath == null) return null;

        File fd = new File(filePath);
        InputStream dis = new FileInputStream(fd);

        int total_read = 0;
        // The array is sized from the length at open time; for a 12000-byte file the loop keeps
        // reading until total_read reaches 12000, since one read may return fewer bytes.
        int size = (int) fd.length();
        byte[] bytes = new byte[size];

        try {
            while (total_read < size) {
                int nread = dis.read(bytes, total_read, size - total_read);
                if (nread < 0) break;
                total_read += nread;
            }
        } catch (IOException e) {
            closeIs(dis);
            throw e;
        }
        // An early end of stream leaves total_read below size; that is thrown as an IOException
        // instead of returning a partly filled array.
        if (total_read < size) {
            closeIs(dis);
            throw new IOException("Could not completely read file " + fd.getName());
        }
        dis.close();

        return bytes;
    }

    // Reads only the start of the file so that it gets pulled into the cache.
    public static boolean forceIntoCache(String filePath) {
        // Returns false for a null path or a file that can't be opened; reaching end of file early
        // still counts as success.
        if (filePath == null) return false;

        File fd = new File(filePath);
        InputStream dis;
        try {
            dis = new FileInputStream(fd);
        } catch (FileNotFoundException e1) {
            return false;
        }

        final int NOISE_BUF = 10 * 1024;
        int total_read = 0;
        byte[] bytes = new byte[BUFFER_SIZE];
        try {
            // With 5120-byte reads a large file takes two reads to pass the 10240-byte mark; a
            // shorter file stops at end of stream.
            while (total_read < NOISE_BUF) {
                int nread = dis.read(bytes);
                if (nread < 0) break;
                total_read += nread;
            }
        } catch (IOException e) {
            closeIs(dis);
            return false;
        }
        closeIs(dis);
        return true;
    }

    /**
     * Returning false stops the reading early; no more lines are passed in.
     */
    public interface Callback {
        boolean processLine(String line);
    }

    /**
     * Rebuilds the text with "\n" after every line, so "a\r\nb" becomes "a\nb\n", since readLine
     * drops line terminators.
     */
    private static class StringReader implements Callback {
        StringBuilder sb = new StringBuilder();

        @Override
        public boolean processLine(String line) {
            sb.append(line);
            sb.append("\n");
            return true;
        }
    }

    /**
     * Decodes as UTF-8 and returns true when the file was read to the end or the callback stopped
     * it; a missing file or read error is logged and returns false, and lines already handed over
     * stay with the callback.
     */
    public static boolean readTextFileWithCallback(String path, Callback callback) {
        String line;
        BufferedReader reader = null;

        try {
            File file = new File(path);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            while ((line = reader.readLine()) != null) {
                boolean keep_reading = callback.processLine(line);
                if (!keep_reading)
                    break;
            }
            reader.close();
            return true;
        }
        catch (IOException e) {
            Log.i(SharedMain.log_tag, "readTextFileWithCallback: Could not read " + path + " because " + e.getMessage());
        }
        finally {
            // Also closes the file when a read fails or the callback throws.
            if (reader != null) closeBr(reader);
        }
        return false;
    }

    /**
     * Read a text file
     *
     * @param filePath
     * @return the lines read, each followed by a newline; what was read so far on failure.
     */

    public static String readTextFileIntoString(String filePath) {
        StringReader sr = new StringReader();
        readTextFileWithCallback(filePath, sr);
        return sr.sb.toString();
    }

    /**
     * Keeps each line as read, without its terminator.
     */
    private static class ArrayReader implements Callback {
        ArrayList<String> lines = new ArrayList<String>();

        @Override
        public boolean processLine(String line) {
            lines.add(line);
            return true;
        }
    }

    /**
     * A file that can't be opened gives an empty list; a failure mid-read keeps the lines read so
     * far.
     */
    public static ArrayList<String> readTextFileIntoArrayList(String filePath) {
        ArrayReader ar = new ArrayReader();
        readTextFileWithCallback(filePath, ar);
        return ar.lines;
    }

    /**
     * Missing parent directories are created first; if that fails, the error shows up when the
     * output stream is opened and is logged as false.
     */
    public static boolean writeTextFile_OLD(File from, String text) {
        File dirPath = from.getParentFile();
        if (dirPath != null && !dirPath.exists()) {
            Log.i(SharedMain.log_tag, "writeTextFile: " + dirPath.getAbsolutePath() + " does not exist - making it");
            dirPath.mkdirs();
        }

        try {
            FileOutputStream fos = new FileOutputStream(from);
            // No charset is given, so the platform default encoding is used.
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(text);
            osw.close();
            return true;
        } catch (IOException ex) {
            Log.i(SharedMain.log_tag, "writeTextFile: Could not write " + from.getAbsolutePath() + " because " + ex.getMessage());
        }
        return false;
    }

    /**
     * Creates missing parent directories like writeTextFile_OLD, but encodes with the named
     * charset through a buffered writer.
     */
    public static boolean writeTextFileWithCharset(File from, String text, String charset) {
        File dirPath = from.getParentFile();
        if (dirPath != null && !dirPath.exists()) {
            dirPath.mkdirs();
        }

        try {
            // The file is opened, and so created or truncated, before the charset name is checked;
            // an unknown name throws UnsupportedEncodingException, which is caught as an
            // IOException.
            FileOutputStream fos = new FileOutputStream(from);
            OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(text);
            bw.close();
            return true;
        } catch (IOException ex) {
            Log.i(SharedMain.log_tag, "writeTextFileWithCharset: failed with file=" + from.getPath() + " because " + ex.getMessage());
            return false;
        }
    }

    /**
     * Always writes UTF-8, matching the UTF-8 decoding used by the text readers.
     */
    public static boolean writeTextFile(String strPath, String text) {
        return writeTextFileWithCharset(new File(strPath), text, "UTF-8");
    }

    /**
     * Copies line by line with the default charset on both sides. Each open step is checked
     * separately, and a failed second open closes the first stream before returning false.
     */
    public static boolean copyTextFile(String from, String to) {
        BufferedReader br;
        try {
            InputStream in = new FileInputStream(new File(from));
            br = new BufferedReader(new InputStreamReader(in), BUFFER_SIZE);
        } catch (IOException ex) {
            Log.e(SharedMain.log_tag, "copyTextFile: Could not open " + from + " because " + ex.getMessage());
            return false;
        }

        OutputStreamWriter osw;
        try {
            FileOutputStream fos = new FileOutputStream(new File(to));
            osw = new OutputStreamWriter(fos);
        } catch (IOException ex) {
            closeBr(br);
            Log.e(SharedMain.log_tag, "copyTextFile: Could not open " + to + " because " + ex.getMessage());
            return false;
        }

        try {
            while (true) {
                String line = br.readLine();
                if (line == null) break;
                // Every line is written back with "\n", so CRLF endings become LF and a last line
                // without a terminator gains one.
                osw.write(line + "\n");
            }
            br.close();
            osw.close();
        } catch (IOException ex) {
            Log.e(SharedMain.log_tag, "copyTextFile: Could not copy " + from + " --> " + to + " because " + ex.getMessage());
            closeBr(br);
            closeOs(osw);
            return false;
        }

        return true;
    }

    /**
     * Logs each line at info level until end of stream; a read error just ends the dump. The
     * stream itself is left open.
     */
    public static void dumpStream(InputStream ins) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(ins), BUFFER_SIZE);
            while (true) {
                String line = br.readLine();
                if (line == null)
                    return;
                Log.i(SharedMain.log_tag, line);
            }
        } catch (IOException ex) {
            // Ignore.
        }
    }

    // ====================Start of filename mangling calls

    /**
     * Clean up a title for like an ID3 tag.
     */
    public static String cleanTitle(String title) {
        // Drops the extension found by getExtensionDouble, turns whitespace and angle brackets
        // into spaces, and trims before Util.toTitleCaseSimple.
        if (Util.isSpace(title))
            return "";
        title = removeExtensionDouble(title);
        title = title.replaceAll("[\\s\\<\\>]", " ");
        title = title.trim();
        return Util.toTitleCaseSimple(title);
    }

    /**
     * Clean up a title into a file NBN.
     */
    public static String cleanNbn(String fn) {
        if (Util.isSpace(fn))
            return "";
        // "My Song!" becomes "My_Song!", then "My_Song" because \W keeps letters, digits and
        // underscores, then "my_song".
        fn = fn.replaceAll("\\s+", "_");
        fn = fn.replaceAll("\\W+", "");
        fn = fn.toLowerCase();
        return fn;
    }

    /**
     * Clean up file extension.
     */
    public static String cleanExt(String ext) {
        if (Util.isSpace(ext))
            return "";
        return ext.toLowerCase();
    }

    /**
     * Runs cleanTitle then cleanNbn; the result stays in the local parameter and nothing is
     * returned.
     */
    public static void exampleUse(String in) {
        in = cleanTitle(in);
        in = cleanNbn(in);
    }

    /**
     * Clean up a filename including extension
     */
    public static String cleanBasename(String fileN) {
        if (fileN == null)
            return "";
        // "My Song.MP3" gives "my_song" plus "." plus "mp3"; a name with no extension still gets
        // the dot, so "Notes" becomes "notes.".
        String naked = removeExtensionDouble(fileN);
        return cleanNbn(naked) + '.' + cleanExt(getExtensionDouble(fileN));
    }

    /**
     * Clean up a full filename including extension
     */
    public static String cleanFilename(String fullN) {
        if (fullN == null)
            return "";
        // dirname drops the slash and glue puts one back: "/sdcard/My Song.MP3" gives
        // "/sdcard/my_song.mp3"; a bare name has an empty dirname, so the result starts with the
        // native separator.
        return glue(dirname(fullN), cleanBasename(basename(fullN)));
    }

    //==========================Start of other misc filename typed calls====================================

    /**
     * Read a UTF-8 text stream into a string.
     */
    public static String readTextStream(InputStream fs) {
        // Decodes as UTF-8, appends "\n" after every line, and on a read error returns what was
        // read so far; the stream is not closed here.
        StringBuilder data = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                data.append(line);
                data.append("\n");
            }
        } catch (IOException e) {
            // ignore everything
        }
        return data.toString();
    }

    /**
     * Same reading rules as readTextStream, but keeps each line as a list element.
     */
    public static ArrayList<String> readTextStreamToArray(InputStream fs) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                list.add(line);
            }
        } catch (IOException e) {
            // ignore everything
        }
        return list;
    }

    /**
     * Holds a command's exit status and standard output lines; exit is -1 when the command
     * couldn't be started or the wait was interrupted.
     */
    public static class CmdResponse {
        int exit = 0;
        ArrayList<String> lines = new ArrayList<String>();

        boolean isSuccess() {
            return exit == 0;
        }

        boolean isFail() {
            return !isSuccess();
        }

        String getFirstLine() {
            if (lines.size() == 0)
                return "";
            else
                return lines.get(0);
        }
    }

    /**
     * Runtime.exec(String) splits the command on whitespace without shell quoting, so arguments
     * can't contain spaces.
     */
    public static CmdResponse runCommand(String cmd) {
        CmdResponse rsp = new CmdResponse();

        try {
            Process process = Runtime.getRuntime().exec(cmd);
            // Output is read to end of stream before waitFor, so lines are complete when the exit
            // status is read.
            rsp.lines = readTextStreamToArray(process.getInputStream());
            rsp.exit = process.waitFor();
        } catch (IOException e) {
            rsp.exit = -1;
        } catch (InterruptedException e) {
            rsp.exit = -1;
        }
        return rsp;
    }

    /**
     * Not meant for use on Android.
     */
    @Deprecated
    public static boolean chmod_DO_NOT_USE(String filename, int flags) {
        boolean ok = true;
        // The mode is written in octal: flags 493 (0755) become "755".
        String str_flags = String.format("%o", flags);

        try {
            // ok turns false only when exec throws; the command's exit status isn't read. Output
            // and then error text are logged.
            Process process = Runtime.getRuntime().exec("chmod " + str_flags + " " + filename);
            dumpStream(process.getInputStream());
            dumpStream(process.getErrorStream());
        } catch (IOException e) {
            Log.i(SharedMain.log_tag, "chmod failed because " + e.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Not meant for use on Android.
     */
    @Deprecated
    public static boolean ls(String filename) {
        boolean ok = true;
        try {
            // Logs the listing and then any error output; as with chmod, only a failed exec gives
            // false.
            Process process = Runtime.getRuntime().exec("ls -l " + filename);

            dumpStream(process.getInputStream());
            dumpStream(process.getErrorStream());
        } catch (IOException e) {
            Log.i(SharedMain.log_tag, "ls failed because " + e.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Returns the first space-delimited token of the first output line, so "-rw-r--r-- 1 ..."
     * gives "-rw-r--r--"; no output or no space gives "".
     */
    private static String getUnixPermissions(String path) {
        CmdResponse response = runCommand("ls -l " + path);
        String firstLine = response.getFirstLine();
        int position = firstLine.indexOf(" ");
        if (position < 0)
            return "";
        else
            return firstLine.substring(0, position);
    }

    /**
     * Each letter adds its value once if present anywhere: "rw-" gives 6 and "r-x" gives 5, while
     * "rwxr--r--" still gives 7.
     */
    private static int numericMode(String modeText) {
        int number = 0;

        if (modeText.indexOf("r") >= 0) number += 4;
        if (modeText.indexOf("w") >= 0) number += 2;
        if (modeText.indexOf("x") >= 0) number += 1;
        return number;
    }

    /*
     * Return the text after the last dot of the filename.
     *
     *  /sdcard/lslatofoos.TXT returns "TXT"
     *  /sdcard/back_up.tar.gz returns "gz"
     *
     *  Call cleanExt to normalize the result.
     */
    public static String getExtension(String filename) {
        if (filename == null) return null;

        int findDecimal = filename.lastIndexOf(".");
        if (findDecimal < 0)
            return "";
        else
            return filename.substring(findDecimal + 1, filename.length());
    }

    /**
     * The last dot anywhere counts, so "/sdcard/back_up.tar.gz" gives "/sdcard/back_up.tar" and
     * "/a.b/c" gives "/a"; no dot returns the input unchanged.
     */
    public static String removeExtension(String filename) {
        if (filename == null) return null;

        int findDecimal = filename.lastIndexOf(".");
        if (findDecimal < 0) return filename;
        return filename.substring(0, findDecimal);
    }

    /**
     * "a.txt" with "md" gives "a.md"; a name without a dot just gets ".md" appended.
     */
    public static String changeExtension(String filename, String newExt) {
        return removeExtension(filename) + "." + newExt;
    }

    public static boolean isExtension(String filename, String extension) {
        return Util.ceq(getExtension(filename), extension);
    }

    // Case insensitive match of a ".xml" ending.
    private static final Pattern xmlPat = Pattern.compile("\\.xml$", Pattern.CASE_INSENSITIVE);

    /**
     * "NOTES.XML" matches; "notes.xml.bak" does not, because the pattern is anchored at the end.
     */
    public static boolean isXmlExtension(String fileN) {
        Matcher pat_match = xmlPat.matcher(fileN);
        return pat_match.find();
    }

    /**
     * Takes the basename first, so dots in directory names don't count: "/sdcard/back_up.tar.gz"
     * gives "back_up.tar".
     */
    public static String nakedBasenameSingle(String filename) {
        return removeExtension(basename(filename));
    }

    /*
     * Return the last extension, or the last two when the last one is "xml".
     */
    public static String getExtensionDouble(final String filename) {
        // Scans from the end: "song.mp3.xml" skips "xml" at the first dot and returns "mp3.xml" at
        // the second; "photo.JPG" returns "JPG". "data.xml" has no second dot and returns "".
        if (filename == null) return "";
        int number_dots = 0;

        for (int k = filename.length() - 1; k >= 0; --k) {
            if (filename.charAt(k) == '.') {
                String ext = filename.substring(k + 1, filename.length());
                number_dots += 1;
                // Only the first dot from the end can be skipped; the second dot always returns.
                if (number_dots == 1 && ext.equalsIgnoreCase("xml"))
                    continue; // hm not great design, but for one special case
                else
                    return ext;
            }
        }
        return "";
    }

    /*
     * Remove the extension found by getExtensionDouble, if any.
     */
    public static String removeExtensionDouble(String filename) {
        if (filename == null) return null;

        String ext = getExtensionDouble(filename);
        if (ext == null) return filename;
        if (ext.length() == 0) return filename;
        // For "song.mp3.xml" (12 chars) and "mp3.xml" (7 chars) this keeps 12 - 7 - 1 = 4 chars,
        // "song", the extra 1 dropping the dot.
        return filename.substring(0, filename.length() - ext.length() - 1);
    }

    /**
     * "song.mp3.xml" with "ogg.xml" gives "song.ogg.xml"; a name with no extension found just gets
     * the dot and ext appended.
     */
    public static String changeExtensionDouble(String filename, String ext) {
        return removeExtensionDouble(filename) + '.' + ext;
    }

    /**
     * "/music/song.mp3.xml" gives "song".
     */
    public static String nakedBasename(String fullName) {
        return FileOps.removeExtensionDouble(basename(fullName));
    }
}
