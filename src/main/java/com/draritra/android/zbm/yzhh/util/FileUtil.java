/*
 * Static file helpers that take paths and report I/O errors only by printing the stack trace.
 * listFile and deleteDirInFiles look only at direct children that are files. copyFile streams in 1
 * KB chunks, and fileToBase64 loads the whole file into memory before encoding it.
 */
package com.draritra.android.zbm.yzhh.util;

import android.util.Base64;

import com.draritra.android.zbm.yzhh.other.FileInfo;
import com.draritra.android.zbm.yzhh.other.FileOrderByCreatetime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件工具：列目录、复制、清空目录、文件转 Base64（上传用）。
 */
public class FileUtil {

	/** 按修改时间从旧到新 */
	public static final int LIST_FILE_MODE_TIME_ASC = 1;

	/**
	 * 列出目录下的文件（不含子目录）
	 */
	public static List<FileInfo> listFile(String dir, int mode) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		// listFiles returns null for a missing path or a non-directory, which yields an empty
		// list.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					FileInfo fileInfo = new FileInfo();
					fileInfo.fileName = file.getName();
					fileInfo.path = file.getPath();
					fileInfo.lastModified = file.lastModified();
					list.add(fileInfo);
				}
			}
		}
		// Any other mode keeps the order in which listFiles returned the files, and that order is
		// not defined.
		if (mode == LIST_FILE_MODE_TIME_ASC) {
			Collections.sort(list, new FileOrderByCreatetime());
		}
		return list;
	}

	/**
	 * 文件内容转 Base64（标准字母表，不换行）；读取失败返回空串
	 */
	public static String fileToBase64(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 复制文件；目标已存在且 overwrite 为 false 时不复制
	 */
	public static void copyFile(String from, String to, boolean overwrite) {
		File target = new File(to);
		// With overwrite true, FileOutputStream truncates an existing target and rewrites it.
		// Errors are only printed, so the caller cannot tell whether the copy succeeded.
		if (target.exists() && !overwrite) {
			return;
		}
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除目录下的文件，目录本身保留
	 */
	public static void deleteDirInFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subdirectories and their contents are kept, and the result of delete is ignored.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
