/*
 * Reads image locations from the device MediaStore and downloads remote images as Bitmaps. The two
 * MediaStore queries are independent. One groups image paths by parent folder, and the other lists
 * every path, newest first. download first tries a cache-allowing request and falls back to a
 * plain request when that yields no bitmap. The session cookie for the configured host is attached
 * to each request.
 */
package com.valralin.textat.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import com.valralin.textat.BuildConfig;
import com.valralin.textat.model.ImageFolderInfo;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageDao {
	/**
	 * Builds one ImageFolderInfo per distinct parent directory. If any step throws, the catch
	 * below swallows the exception and the entries gathered so far are returned, so the method
	 * returns an empty list rather than null.
	 */
	public List<ImageFolderInfo> getImageFolderList(Context context) throws Exception {
		final String[] imageFolderColumns = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.SIZE
		};
		
		List<ImageFolderInfo> resultList = null;
		
		try {
			File file;
			resultList = new ArrayList<ImageFolderInfo>();
			
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageFolderColumns, null, null, null);
			
			if(cursor != null) {
				try {
				if(cursor.moveToFirst()){
					do {
						file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						
						// Each row is matched against every folder already found, so a path in an
						// existing folder increments that folder's count. Otherwise a new entry is
						// created from the parent path and this first file's path.
						boolean alreadyAdded = false;
						for(ImageFolderInfo result : resultList) {
							if(file.getParent().equals(result.getPath())) {
								result.increaseImageCnt();
								alreadyAdded = true;
								break;
							}
						}
						
						if(!alreadyAdded) {
							resultList.add(new ImageFolderInfo(file.getParent(), file.getPath()));
						}
					} while(cursor.moveToNext());
				}
				
				} finally {
				if(cursor != null) {
					cursor.close();
				}
				}
			}
		} catch(Exception e) {
		}
		
		return resultList;
	}
	
	public List<String> getImageFileList(Context context) throws Exception {
		final String[] imageFolderColumns = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.SIZE
		};
		
		File file;
		
		List<String> resultList = new ArrayList<String>();
		
		// Sorts by DATE_TAKEN descending, so the first element is the newest photo. Unlike the
		// folder method, query exceptions reach the caller here.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
											   imageFolderColumns, 
											   null, 
											   null, 
											   MediaStore.Images.Media.DATE_TAKEN + " DESC");
		
		if(cursor != null) {
			try {
			if(cursor.moveToFirst()){
				do {
					file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					resultList.add(file.getPath());
				} while(cursor.moveToNext());
			}
			
			} finally {
			if(cursor != null) {
				cursor.close();
			}
			}
			
			return resultList;
		} else{
			return resultList;
		}
	}
	
	public Bitmap download(String imageUrl) {
		Bitmap bitmap;
		
		// The first attempt lets a stale cached response be used; a null result from any cause,
		// such as a non-OK code or an exception, triggers an uncached retry.
		bitmap = downloadBitmap(imageUrl, true);
		
		if(bitmap != null) {
			return bitmap;
		}else{
			return downloadBitmap(imageUrl, false);
		}
	}

	private Bitmap downloadBitmap(String imageUrl, boolean useCache) {	
		HttpURLConnection connection = null;
		URL url;
		
		try {
			url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			
			connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(BuildConfig.HOST_URL));
			
			if(useCache) {
				// Cache 28일
				connection.setRequestProperty("Cache-Control", "max-stale=2419200");
			}
			
			// A response code of -1, which HttpURLConnection reports when the response is not
			// valid HTTP, is also decoded rather than rejected.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == -1) {
				return BitmapFactory.decodeStream(new FlushedInputStream(connection.getInputStream()));
			}
			
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Wraps the stream so skip keeps going until n bytes are skipped or EOF. When the underlying
	 * skip returns 0, it reads one byte instead. For n=10, if in.skip returns 4 and then 0, one
	 * read makes 5, and the loop continues.
	 */
	private class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;

			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				
				if (bytesSkipped == 0L) {
					int b = read();

					if (b < 0) {
						break;  // we reached EOF
					} else {
						bytesSkipped = 1L; // we read one byte
					}
				}
				
				totalBytesSkipped += bytesSkipped;
			}
			
			return totalBytesSkipped;
		}
	}
}
