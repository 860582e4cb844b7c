/*
 * Sends HTTP requests with HttpURLConnection. post writes a string body and returns the response
 * JSON parsed into a Map by StringUtil. download streams a response into a temp file and then
 * moves it onto a cache path. Both methods store their connection in conn, so close can disconnect
 * the request in progress from another thread.
 */
package com.draritra.android.zbm.yzhh.net;

import android.util.Log;

import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络模块
 */

public class HttpClientPart {

	private static final long serialVersionUID = -2918402514549342996L;

	/**
	 * Replaced by each post or download call, so close only affects the most recent connection.
	 */
	HttpURLConnection conn = null;
	/**
	 * Milliseconds: 6000 to connect and 40400 for each read wait.
	 */
	int connTimeout = 6000;
	int readTimeout = 40400;

	public void close() {
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception e) {
				Log.i("netclient", e.toString());
				e.printStackTrace();
			}
		}
	}


	/**
	 * IOExceptions, including SocketTimeoutException and ConnectException, reach the caller, which
	 * is how the jobs tell timeouts from refused connections.
	 */
	public Map post(String url, String content) throws IOException {
		URL console = new URL(url);
		conn = (HttpURLConnection) console.openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

		conn.setRequestProperty("Connection", "Keep-Alive");

		// setDoOutput(true) is needed before getOutputStream and makes HttpURLConnection send a
		// POST.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.connect();
        

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(content.getBytes());
		out.flush();
		out.close();

		byte[] respData = null;
		InputStream is = conn.getInputStream();
		if (is != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads the whole body into memory 1024 bytes at a time until read returns -1.
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			respData = outStream.toByteArray();
		}
		String responeString = new String(respData);
		

		
		try {
			// A failure while disconnecting is printed and does not stop the parsing below.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map responeData = StringUtil.jsonToMapService(responeString);
		return responeData;
	}
	
	/**
	 * Returns 1 on success. With checkLogin, a code other than 1 taken from a response header is
	 * returned instead, and nothing is written.
	 */
	public int download(String url,String tempPath,String cachePath,boolean checkLogin) throws IOException {
		int RESULT = 1;
		URL console = new URL(url);
		conn = (HttpURLConnection) console.openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(readTimeout);
		


		conn.setDoOutput(true);
		
		conn.connect();
		if (checkLogin) {
			// login result is carried in the Content-disposition header after '='
			String cd = StringUtil.notNull(conn.getHeaderFields().get("Content-disposition"));
			// For example, a value ending in "=1]" leaves the text 1 and RESULT 1; one ending in
			// "=0]" gives 0 and returns before the body is read.
			RESULT = StringUtil.parseInt(cd.substring(cd.indexOf("=")+1).replace("]",""),0);
			if (RESULT != 1) {
				return RESULT;
			}
		}

		InputStream is = conn.getInputStream();
		if (is != null) {
			// The temp file is deleted and recreated so that writing starts from an empty file.
			File fis = new File(tempPath);
			fis.delete();
			fis.createNewFile();
			FileOutputStream fos = new FileOutputStream(fis);

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close(); 			
			fos.close();
			// Any existing cache file is removed first, then the finished temp file is renamed
			// onto that path, so a partly written download never sits at cachePath.
			File cacheFile = new File(cachePath);
			cacheFile.delete();
			fis.renameTo(cacheFile);
		} 
		return RESULT;
	}
}
