/*
 * Plain mutable holder for a file's name, path and lastModified value.
 */
package com.draritra.android.zbm.yzhh.other;

public class FileInfo {

    public long        lastModified   ;
    public String      fileName       = "";
    public String      path           = "";

}
