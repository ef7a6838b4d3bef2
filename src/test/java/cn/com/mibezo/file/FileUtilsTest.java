/*
 * Calls FileUtils actions through the bridge on files written under emulated external storage,
 * checking answers and disk effects: delete with a keep window, size, MD5, existence, search,
 * archive extraction and listing, save-as, an unknown action, and the app's FileProvider.
 */
package cn.com.mibezo.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import cn.com.mibezo.HostRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	/**
	 * Robolectric's emulated external storage.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private HostRun host;

	private String call(String action, String options) throws Exception {
		// One host per test instance, started on first use.
		host = host == null ? new HostRun().start() : host;
		return host.call("FileUtils", action, "[{" + options + "}]", null).get(0);
	}

	/**
	 * Writes the 5 bytes "hello" and backdates the modification time by age milliseconds.
	 */
	private File write(String path, long age) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "hello".getBytes());
		file.setLastModified(System.currentTimeMillis() - age);
		return file;
	}

	@Test
	public void deletesKeepingNewFiles() throws Exception {
		// Exactly one day old: with remainDays 1 the age is not below 86,400,000, so it goes, and
		// its emptied folder with it.
		File old = write("cache/a/old.txt", 86400000L);
		File recent = write("cache/b/new.txt", 0);
		assertEquals("S01 cb1 n1", call("deleteFileCache", "filePath:'file://" + root + "/cache',remainDays:1"));
		assertFalse(old.getParentFile().exists());
		assertTrue(recent.exists());
		call("deleteFileMulti", "filePath:['" + recent + "','file://" + write("b.txt", 0) + "']");
		assertFalse(recent.exists() || new File(root, "b.txt").exists());
	}

	@Test
	public void sizeInfoAndSearch() throws Exception {
		File file = write("Download/old.txt", 1000);
		write("Download/sub/new.txt", 0);
		write("Download/.hidden", 0);
		// Three 5-byte files, hidden and nested ones included, make 15.
		assertEquals("S01 cb1 s15", call("countFileSize", "filePath:'" + file.getParent() + "'"));
		// The MD5 of the five bytes "hello".
		assertTrue(call("getFileInfo", "filePath:'" + file + "'").contains("\"fileMd5\":\"5d41402abc4b2a76b9719d911017c592\""));
		assertEquals("S01 cb1 {\"isExist\":false}", call("isFileExist", "filePath:'" + file + "x'"));
		String app = call("searchFile", "filePath:'" + file.getParent() + "',key:appFile");
		// new.txt must be listed before old.txt, and hidden names left out.
		assertTrue(app, app.matches(".*new\\.txt.*old\\.txt.*") && !app.contains("hidden"));
		// A relative path is accepted; the answer lists the sub folder before old.txt.
		assertTrue(call("searchFile", "filePath:Download").matches(".*\"sub\".*old\\.txt.*"));
	}

	@Test
	public void extractsArchives() throws Exception {
		for (String name : new String[] {"sample.zip", "sample.tar", "sample.rar"}) {
			Files.copy(getClass().getResourceAsStream("/" + name), new File(root, name).toPath());
		}
		assertEquals("S01 cb1 n1", call("unzipFile", "filePath:'" + root + "/sample.zip',targetPath:'" + root + "/out'"));
		assertTrue(new File(root, "out/dir/in.txt").exists());
		// openZipFile lists entry names without extracting, for tar and rar alike.
		assertTrue(call("openZipFile", "filePath:'" + root + "/sample.tar'").contains("t.txt"));
		String listed = call("openZipFile", "filePath:'" + root + "/sample.rar'");
		assertTrue(listed, listed.contains("a.txt") && listed.contains("b.txt"));
	}

	@Test
	public void savesAsAndAnswersErrors() throws Exception {
		File file = write("src/sub/a.txt", 0);
		// A single file is saved into the target folder under its own name.
		assertEquals("S01 cb1 n1", call("fileSaveAs", "filePath:'" + file + "',targetPath:'" + root + "/one'"));
		// A folder is copied whole, keeping its subfolders.
		call("fileSaveAs", "filePath:'" + root + "/src',targetPath:'" + root + "/two'");
		assertTrue(new File(root, "one/a.txt").exists() && new File(root, "two/sub/a.txt").exists());
		// An unknown action answers F09 with its message.
		assertEquals("F09 cb1 s无对应操作", call("rename", ""));
	}

	@Test
	public void ccFileProviderServesAppFiles() throws Exception {
		HostRun host = new HostRun().start();
		File file = new File(host.activity.getFilesDir(), "a.txt");
		Files.write(file.toPath(), "hello".getBytes());
		// The provider maps the files dir to the files path segment, and the content URI reads
		// back the same bytes.
		Uri uri = FileProvider.getUriForFile(host.activity, "cn.com.mibezo.provider", file);
		assertEquals("content://cn.com.mibezo.provider/files/a.txt", uri.toString());
		assertEquals("hello", new Scanner(host.activity.getContentResolver().openInputStream(uri)).next());
	}
}
