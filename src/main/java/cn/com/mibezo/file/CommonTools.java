/*
 * Static file helpers: recursive delete that can keep recent files, folder size, recursive copy,
 * file MD5, and archive extraction. Zip and tar share one loop over a commons-compress stream that
 * hands each entry to write, which copyFile also uses, while rar goes to junrar. Failures are
 * printed and swallowed, so callers can only tell by checking the target.
 */
package cn.com.mibezo.file;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * @Description 文件工具：删除、大小、复制、MD5、解压
 */
public class CommonTools {

	// remainDays >= 0 时保留remainDays天内修改的文件
	public static void deleteDir(File file, int remainDays) {
		// listFiles gives null for a plain file, so only files reach the age check, and
		// directories always try to delete themselves after their children.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child, remainDays);
			}
		} else if (remainDays >= 0 && System.currentTimeMillis() - file.lastModified() < remainDays * 86400000L) {
			return;
		}
		// Deleting a non-empty folder fails, so a folder that still holds a kept file stays.
		file.delete(); // 文件夹内仍有文件时不删除
	}

	public static long getFolderSize(File file) {
		// Only regular files add their length; a directory counts just what its children add up
		// to.
		long size = file.isFile() ? file.length() : 0;
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += getFolderSize(children[i]);
		}
		return size;
	}

	public static void copyFolder(File src, File target) {
		target.mkdirs();
		// src must be an existing directory, because its listing is iterated without a null check.
		for (File child : src.listFiles()) {
			if (child.isDirectory()) {
				copyFolder(child, new File(target, child.getName()));
			} else {
				copyFile(child, new File(target, child.getName()));
			}
		}
	}

	public static void copyFile(File src, File target) {
		try (InputStream in = new FileInputStream(src)) {
			write(in, target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFileMd5Code(File file) {
		try (DigestInputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"))) {
			// The loop only drains the stream so every byte passes through the digest; the buffer
			// contents are thrown away.
			while (in.read(new byte[8192]) > 0) {
			}
			// BigInteger drops leading zero bytes, so %032x pads back to the full 32 hex digits.
			return String.format("%032x", new BigInteger(1, in.getMessageDigest().digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void unzip(File file, String targetPath) {
		extract(file, targetPath, false);
	}

	public static void untarZip(File file, String targetPath) {
		extract(file, targetPath, true);
	}

	public static void unRar(File file, String targetPath) {
		try {
			new File(targetPath).mkdirs();
			Junrar.extract(file, new File(targetPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void extract(File file, String targetPath, boolean tar) {
		try (InputStream fileIn = new FileInputStream(file);
			 ArchiveInputStream<?> in = tar ? new TarArchiveInputStream(fileIn) : new ZipArchiveInputStream(fileIn)) {
			// Reading from the archive stream yields only the current entry's bytes, so write
			// stops at that entry's end.
			for (ArchiveEntry entry; (entry = in.getNextEntry()) != null; ) {
				File target = new File(targetPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					write(in, target);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void write(InputStream in, File target) throws Exception {
		// Parent folders are made here, so files still land even if their folder entry comes later
		// or is absent; the input stream is left open for the caller.
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
	}
}
