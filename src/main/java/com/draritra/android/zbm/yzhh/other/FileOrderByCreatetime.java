/*
 * Comparator that sorts FileInfo by ascending lastModified.
 */
package com.draritra.android.zbm.yzhh.other;

import java.util.Comparator;

public class FileOrderByCreatetime implements Comparator<FileInfo>{

	@Override
	public int compare(FileInfo filea, FileInfo fileb) {
		// Uses comparisons, not subtraction, because a long difference such as 5000000000 cast to
		// int would give the wrong sign.
		return filea.lastModified < fileb.lastModified ? -1 : (filea.lastModified == fileb.lastModified ? 0 : 1);
	}

}
