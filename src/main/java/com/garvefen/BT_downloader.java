package com.garvefen;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Downloads a URL and saves what it got in the app's cache under the given file name.
 */
public class BT_downloader {

	String downloadURL = "";
	String saveAsFileName = "";

	public BT_downloader(String downloadURL){
		this.downloadURL = downloadURL;
	}

	public void setSaveAsFileName(String saveAsFileName){this.saveAsFileName = saveAsFileName;}

	/** The body as text, or "" when the download fails. */
	public String downloadTextData(){
		BT_debugger.showIt("BT_downloader:downloadTextData from " + this.downloadURL);
		byte[] bytes = this.downloadBytes();
		if(bytes == null){
			return "";
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** The image, read back from the file it was saved in, or null when the download fails or is no image. */
	public Drawable downloadDrawable(){
		BT_debugger.showIt("BT_downloader:downloadDrawable from " + this.downloadURL);
		// The image is decoded from the file just written, so setSaveAsFileName must be called
		// first.
		if(this.downloadBytes() == null){
			return null;
		}
		return BT_fileManager.getDrawableFromCache(this.saveAsFileName);
	}

	/**
	 * Saves the body in the cache before returning it. Returns null on any non-200 status or
	 * exception, including a failed write. The connection is always disconnected.
	 */
	byte[] downloadBytes(){
		HttpURLConnection connection = null;
		try{
			connection = (HttpURLConnection) new URL(this.downloadURL).openConnection();
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				BT_debugger.showIt("BT_downloader: HTTP " + connection.getResponseCode() + " from " + this.downloadURL);
				return null;
			}
			byte[] bytes;
			try(InputStream in = connection.getInputStream()){
				bytes = in.readAllBytes();
			}
			// saveAsFileName names the cache file. A second download under the same name
			// overwrites it.
			Files.write(BT_fileManager.getCachedFile(this.saveAsFileName).toPath(), bytes);
			return bytes;
		}catch(Exception e){
			BT_debugger.showIt("BT_downloader:EXCEPTION " + e.toString());
			return null;
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
	}
}
