package cn.com.mibezo.file;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 文件操作
 */
public class FileUtils extends CordovaPlugin {
	
	
	private static final String TAG_FILECACHE = "FileCacheClean";
	
	private static final String AC_DELETE = "deleteFileCache";
	
	private static final String AC_FILE_SIZE = "countFileSize";

	private static final String AC_FILE_INFO = "getFileInfo";

	private static final String AC_FILE_EXIST = "isFileExist";

	private static final String AC_SEARCH_FILE = "searchFile";
	
	private static final String AC_UNZIP_FILE = "unzipFile";
	
	private static final String AC_DELETE_MULTI = "deleteFileMulti";

	private static final String AC_OPEN_ZIP_FILE = "openZipFile";

	private static final String AC_FILE_SAVE_AS = "fileSaveAs";
	
	private String FOLDER_TYPE_APP = "appFile";
	
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		// Read outside the try block, so a missing or non-object first argument throws out of
		// execute instead of reaching the error callback.
		final JSONObject options = args.getJSONObject(0);
		try {
			if (AC_DELETE.equals(action)) {
				String filePath = options.optString("filePath", "");
				filePath = filePath.replace("file://", "");
				int remainDays = options.optInt("remainDays", -1); // 保存天数
				File targetFile = new File(filePath);
				if (targetFile.exists()) {
					CommonTools.deleteDir(targetFile, remainDays);
				}
				// Reports 1 even when the path did not exist and nothing was deleted.
				callbackContext.success(1);

			} else if (AC_DELETE_MULTI.equals(action)) { // 批量删除
				// filePath must be a JSON array here; a plain string throws and is caught below as
				// an error.
				JSONArray filePaths = options.getJSONArray("filePath");
				int remainDays = options.optInt("remainDays", -1);
				for (int i = 0; i < filePaths.length(); i++) {
					File targetFile = new File(filePaths.getString(i).replace("file://", ""));
					if (targetFile.exists()) {
						CommonTools.deleteDir(targetFile, remainDays);
					}
				}
				callbackContext.success(1);

            } else if (AC_FILE_SIZE.equals(action)) { // 计算文件大小
				String filePath = options.optString("filePath", "");
				filePath = filePath.replace("file://", "");
				File targetFile = new File(filePath);
				long fileSize = CommonTools.getFolderSize(targetFile);
				// The byte count is returned as a decimal string, for example 2048 becomes "2048".
				callbackContext.success(fileSize + "");
				
			} else if (AC_FILE_INFO.equals(action)) { // 文件信息
				JSONObject fileInfo = getAFileInfo(options);
				callbackContext.success(fileInfo);
				
			} else if (AC_FILE_EXIST.equals(action)) { // 文件是否存在
				JSONObject fileInfo = checkFileExist(options);
				callbackContext.success(fileInfo);
				
			} else if (AC_SEARCH_FILE.equals(action)) { // 查找文件夹内文件，从新到旧排列
				searchFile(options, callbackContext);
				
			} else if (AC_UNZIP_FILE.equals(action)) { // 解压文件
				unzipFile(options, callbackContext);
				
			} else if (AC_OPEN_ZIP_FILE.equals(action)) { // 打开zip文件
				openZipFile(options, callbackContext);

			} else if (AC_FILE_SAVE_AS.equals(action)) { // 文件的另存为操作
				// Runs off the calling thread, so an exception inside run never reaches execute's
				// catch block.
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						fileSaveAs(options, callbackContext);
					}
				});
			} else {
				// An unknown action sends an error but execute still returns true.
				callbackContext.error("无对应操作");
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error("文件操作异常:" + e.getMessage());
			// execute returns false only when an exception escaped one of the branches.
			result = false;
		}
		return result;
	}

	/**
	 * @Description 文件的另存为操作
	 */
    private void fileSaveAs(JSONObject options, CallbackContext callbackContext) {
        String filePath = options.optString("filePath", "");
        String targetPath = options.optString("targetPath", "");
        filePath = filePath.replace("file://", "");
        targetPath = targetPath.replace("file://", "");
        File srcFile = new File(filePath);
		if(!srcFile.exists()) {
			callbackContext.error("文件不存在");
			return;
		}
        File targetFile = new File(targetPath);
        // An existing regular file at the target is deleted first; an existing directory is kept.
        if (targetFile.isFile()) {
			targetFile.delete();
		}
		// A folder is copied to targetPath itself, while a single file goes inside targetPath
		// under its own name. For example, /a/b.txt with target /c becomes /c/b.txt.
		if (srcFile.isDirectory()) {
			CommonTools.copyFolder(srcFile, targetFile);
		} else {
			CommonTools.copyFile(srcFile, new File(targetPath, srcFile.getName()));
		}
		callbackContext.success(1);
    }

    /**
     * @Description 打开压缩文件，返回压缩包内文件
     */
    private void openZipFile(JSONObject options, CallbackContext callbackContext) {
		String filePath = options.optString("filePath", "");
		filePath = filePath.replace("file://", "");
		File zipFile = new File(filePath);
		// The extraction folder sits beside the archive and is named by the last 8 characters of
		// its MD5 code. A code ending "1a2b3c4d" gives "<parent>/1a2b3c4d", so identical content
		// reuses the same folder.
		String zipFileMd5 = CommonTools.getFileMd5Code(zipFile);
		zipFileMd5 = zipFileMd5.substring(zipFileMd5.length() - 8);
		File zipFileFolder = new File(zipFile.getParent(), zipFileMd5);
		// Extraction happens only when that folder is missing or empty; otherwise the earlier
		// result is listed. The extension check ignores case, and any other extension extracts
		// nothing.
		if (!zipFileFolder.exists() || zipFileFolder.listFiles().length == 0) {
			if (filePath.toLowerCase().endsWith(".zip")) {
				CommonTools.unzip(zipFile, zipFileFolder.getAbsolutePath());
			} else if (filePath.toLowerCase().endsWith(".rar")){
				CommonTools.unRar(zipFile, zipFileFolder.getAbsolutePath());
			} else if (filePath.toLowerCase().endsWith(".tar")) {
				CommonTools.untarZip(zipFile, zipFileFolder.getAbsolutePath());
			}
		}
		JSONArray fileArray = new JSONArray();
		// If the folder was never created, listFiles returns null and getAllFileInfo treats it as
		// empty, giving [].
		getAllFileInfo(zipFileFolder.listFiles(), fileArray);
		callbackContext.success(fileArray);
    }

    /**
     * @Description 解压文件
     */
	private void unzipFile(JSONObject options, CallbackContext callbackContext) {
		String filePath = options.optString("filePath", "");
		filePath = filePath.replace("file://", "");
		File zipFile = new File(filePath);
		String targetPath = options.optString("targetPath", "");
		targetPath = targetPath.replace("file://", "");
		// A missing archive or empty target skips extraction silently, yet success 1 is still
		// sent.
		if (zipFile.exists() && !"".equals(targetPath)) {
			CommonTools.unzip(zipFile, targetPath);
		}
		callbackContext.success(1);
	}

	/**
	 * @Description 文件是否存在
	 */
	private JSONObject checkFileExist(JSONObject options) {
		// Always returns an object holding only isExist.
		String filePath = options.optString("filePath", "");
		filePath = filePath.replace("file://", "");
		File targetFile = new File(filePath);
		JSONObject obj = new JSONObject();
		try {
			boolean isExist = targetFile.exists();
			obj.put("isExist", isExist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * @Description  获取文件信息
	 */
	private JSONObject getAFileInfo(JSONObject options) {
		String filePath = options.optString("filePath", "");
		filePath = filePath.replace("file://", "");
		return getAFileInfo(new File(filePath));
	}

	/**
	 * isExist is always set. Name, path, type, length, partition total space and the MD5 from
	 * CommonTools are added only when the file exists.
	 */
	private JSONObject getAFileInfo(File targetFile) {
		JSONObject obj = new JSONObject();
		try {
			boolean exists = targetFile != null && targetFile.exists();
			obj.put("isExist", exists);
			if (exists) {
				obj.put("fileName", targetFile.getName());
				obj.put("filePath", targetFile.getPath());
				obj.put("isFile", targetFile.isFile());
				obj.put("fileSize", targetFile.length());
				obj.put("totalSpace", targetFile.getTotalSpace());
				String fileMd5 = CommonTools.getFileMd5Code(targetFile);
				obj.put("fileMd5", fileMd5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	private void getAllFileInfo(File[] fileList, JSONArray fileData) {
		// Recurses into every subfolder and adds only non-directories, so the result is one flat
		// list with no folder entries.
		if (fileList != null) {
			for (File file : fileList) {
				if (file.isDirectory()) {
					getAllFileInfo(file.listFiles(), fileData);
				} else {
					JSONObject data = getAFileInfo(file);
					fileData.put(data);
				}
			}
		}
	}
	
	/**
	 * @Description 查找文件夹内文件，以数组格式返回
	 */
	private void searchFile(JSONObject options, CallbackContext callbackContext) throws JSONException {
		String foldPath = options.optString("filePath", "");
			String key = options.optString("key", "");
			foldPath = foldPath.replace("file://", "");
			List<JSONObject> fileList = null;
			// key "appFile" treats the path as absolute for app storage; any other key resolves it
			// under the external storage root.
			if (FOLDER_TYPE_APP.equals(key)) { // 应用内文件夹
				fileList = searchAppFile(foldPath);
			} else {
				fileList = searchExternalFile(foldPath);
			}
			JSONArray result = new JSONArray();
			if (fileList != null) {
				for(JSONObject fileData : fileList) {
					result.put(fileData);
				}
			}
			callbackContext.success(result);
	}
	
	/**
	 * @Description 查找应用内文件夹(返回从新到旧)
	 */
	private List<JSONObject> searchAppFile(String foldPath) {
		// Goes exactly one level down: files directly in the folder plus the direct children of
		// each subfolder. Deeper entries are not listed, and an empty path returns an empty list.
		List<JSONObject> fileList = new ArrayList<JSONObject>();
		if (!"".equals(foldPath)) {
			File rootFolder = new File(foldPath);
			if (rootFolder.exists()) {
				File[] subFileList = rootFolder.listFiles();
				if(subFileList !=null){
					for(File folder : subFileList) {
						if (folder.isDirectory()) {
							if (folder.listFiles() != null) {
								for (File file : folder.listFiles()) {
									getFileInfo(file, fileList);
								}
							}
						} else {
							getFileInfo(folder, fileList);
						}
					}
				}
				sortFileList(fileList);
			}
		}
		return fileList;
	}
	
	/**
	 * @Description 查找外部存储内文件（从新到旧）
	 */
	private List<JSONObject> searchExternalFile(String foldPath) {
		// The path is joined to the external root, so "Download" becomes "<external
		// root>/Download". Only direct children are listed, directories included.
		File rootFile = Environment.getExternalStorageDirectory();
		List<JSONObject> fileList = new ArrayList<JSONObject>();
		if(!"".equals(foldPath)) {
			File folder = new File(rootFile, foldPath);
			if(folder.listFiles() !=null ) {
				for(File file: folder.listFiles()) {
					getFileInfo(file, fileList);
				}
			}
			sortFileList(fileList);
		}
		return fileList;
	}
	

	private void getFileInfo(File file, List<JSONObject> fileList) {
		String fileName = file.getName();
		// Names starting with "." are skipped as hidden entries.
		if (fileName.startsWith(".")) {
			return;
		}
		JSONObject fileData = new JSONObject();

		try {
			fileData.put("fileName", fileName);
			fileData.put("filePath", file.getAbsolutePath());
			fileData.put("fileSize", file.length());
			fileData.put("isFile", file.isFile());
			fileData.put("lastModified", file.lastModified());
			fileList.add(fileData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**	
	 * @Description 文件排序
	 */
	private void sortFileList(List<JSONObject> fileList) {
		if (fileList != null) {
			Collections.sort(fileList, new Comparator<JSONObject>(){
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					int result = 0;
					try {
						// Comparing o2 against o1 sorts by lastModified in descending order,
						// newest first. A record lacking the key compares as equal, and
						// Collections.sort keeps equal records in their listing order.
						result = Long.compare(o2.getLong("lastModified"), o1.getLong("lastModified"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return result;
				}
			});

		}
	}
}
