/*
 * Fetches a URL over HTTP and saves the response body through FileUtils into a file under its
 * root. If that file already exists, nothing is requested. The caller gets a status code instead
 * of an exception.
 */
package com.elririx.bbysen;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader
{

	private URL url;

	/**
	 * Downloads a URL into a file under the root directory.
	 *
	 * @return 1 if the file already exists, 0 on success, -1 on failure
	 */
	public int downFile(String urlStr, String fileName)
	{
		InputStream input = null;
		File resultFile = null;
		try
		{
			// An existing file counts as done, so its URL is never fetched again.
			if (FileUtils.isFileExist(fileName))
				return 1;

			input = getInputStreamFromUrl(urlStr);
			resultFile = FileUtils.writeFile(fileName, input);
			if (resultFile == null)
			{
				return -1;
			}
		} catch (Exception e)
		{
			Log.e("DOWNDLOAD", "download failed: " + e.getMessage());
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				// Closing here covers both success and failure, because writeFile leaves the
				// stream open.
				input.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return 0;
	}

	public InputStream getInputStreamFromUrl(String urlStr) throws IOException
	{
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}
}
