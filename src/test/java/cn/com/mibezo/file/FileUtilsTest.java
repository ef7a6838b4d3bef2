package cn.com.mibezo.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.com.mibezo.HostRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private HostRun host;
    private File root;

    @Before
    public void setUp() throws Exception {
        host = new HostRun().start();
        root = host.activity.getFilesDir();
    }

    private String call(String action, JSONObject options) throws Exception {
        return host.call("FileUtils", action, new JSONArray().put(options).toString(), null).get(0);
    }

    private static File write(File file, String text, long age) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void deletesKeepingNewFiles() throws Exception {
        File old = write(new File(root, "cache/a/old.txt"), "old", 10 * 86400000L);
        File recent = write(new File(root, "cache/b/new.txt"), "new", 0);
        assertEquals("S01 cb1 n1", call("deleteFileCache",
                new JSONObject().put("filePath", "file://" + root + "/cache").put("remainDays", 3)));
        assertFalse(old.getParentFile().exists());
        assertTrue(recent.exists());
        File other = write(new File(root, "other.txt"), "x", 0);
        call("deleteFileMulti", new JSONObject().put("filePath", new JSONArray().put("file://" + root + "/cache").put(other)));
        assertFalse(new File(root, "cache").exists() || other.exists());
    }

    @Test
    public void sizeInfoAndExistence() throws Exception {
        File file = write(new File(root, "info/a.txt"), "hello", 0);
        write(new File(root, "info/sub/b.txt"), "abc", 0);
        assertEquals("S01 cb1 s8", call("countFileSize", new JSONObject().put("filePath", root + "/info")));
        JSONObject info = new JSONObject(call("getFileInfo", new JSONObject().put("filePath", file)).substring(8));
        assertEquals("5d41402abc4b2a76b9719d911017c592", info.getString("fileMd5"));
        assertEquals(5, info.getLong("fileSize"));
        assertEquals("S01 cb1 {\"isExist\":true}", call("isFileExist", new JSONObject().put("filePath", file)));
        assertEquals("S01 cb1 {\"isExist\":false}", call("isFileExist", new JSONObject().put("filePath", root + "/no")));
    }

    @Test
    public void searchListsNewestFirst() throws Exception {
        write(new File(root, "docs/old.txt"), "1", 2000000);
        write(new File(root, "docs/sub/new.txt"), "2", 0);
        write(new File(root, "docs/.hidden"), "3", 0);
        JSONArray app = new JSONArray(call("searchFile",
                new JSONObject().put("filePath", root + "/docs").put("key", "appFile")).substring(8));
        assertEquals(2, app.length());
        assertEquals("new.txt", app.getJSONObject(0).getString("fileName"));
        assertEquals("old.txt", app.getJSONObject(1).getString("fileName"));
        write(new File(Environment.getExternalStorageDirectory(), "Download/e.txt"), "4", 0);
        JSONArray external = new JSONArray(call("searchFile", new JSONObject().put("filePath", "Download")).substring(8));
        assertEquals("e.txt", external.getJSONObject(0).getString("fileName"));
    }

    @Test
    public void extractsArchives() throws Exception {
        File zip = new File(root, "z/a.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/in.txt"));
            out.write("zipped".getBytes("UTF-8"));
        }
        assertEquals("S01 cb1 n1", call("unzipFile", new JSONObject().put("filePath", zip).put("targetPath", root + "/out")));
        assertEquals(6, new File(root, "out/dir/in.txt").length());
        assertTrue(call("openZipFile", new JSONObject().put("filePath", zip)).contains("\"fileName\":\"in.txt\""));

        File tar = new File(root, "z/a.tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            TarArchiveEntry entry = new TarArchiveEntry("t.txt");
            entry.setSize(3);
            out.putArchiveEntry(entry);
            out.write("tar".getBytes("UTF-8"));
            out.closeArchiveEntry();
        }
        assertTrue(call("openZipFile", new JSONObject().put("filePath", tar)).contains("\"fileName\":\"t.txt\""));

        File rar = new File(root, "z/sample.rar");
        Files.copy(getClass().getResourceAsStream("/sample.rar"), rar.toPath());
        String listed = call("openZipFile", new JSONObject().put("filePath", rar));
        assertTrue(listed, listed.contains("\"fileName\":\"a.txt\"") && listed.contains("\"fileName\":\"b.txt\""));
    }

    @Test
    public void savesFileAndFolderAs() throws Exception {
        File file = write(new File(root, "src/a.txt"), "a", 0);
        write(new File(root, "src/sub/b.txt"), "b", 0);
        assertEquals("S01 cb1 n1", call("fileSaveAs", new JSONObject().put("filePath", file).put("targetPath", root + "/one")));
        assertTrue(new File(root, "one/a.txt").isFile());
        call("fileSaveAs", new JSONObject().put("filePath", root + "/src").put("targetPath", root + "/copy"));
        assertEquals(1, new File(root, "copy/sub/b.txt").length());
        assertEquals("F09 cb1 s文件不存在", call("fileSaveAs", new JSONObject().put("filePath", root + "/no")));
    }

    @Test
    public void unknownActionAnswersError() throws Exception {
        assertEquals("F09 cb1 s无对应操作", call("rename", new JSONObject()));
    }
}
