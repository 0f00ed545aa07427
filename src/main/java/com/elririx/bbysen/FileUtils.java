package com.elririx.bbysen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	/**
	 * Base directory that every path in this class resolves against. While it is null, paths are
	 * used as given.
	 */
	static File mRoot=null;

	public static void setRoot(File root)
	{
		mRoot = root;
	}

	public static File creatFile(String path) throws IOException
	{
		File file = new File(mRoot, path);
		file.createNewFile();
		return file;
	}

	public static String FileName(String path)
	{
		File file = new File(mRoot, path);
		return file.getAbsolutePath();
	}

	public static boolean isFileExist(String path)
	{
		File file = new File(mRoot, path);
		return file.exists();
	}

	/**
	 * Copies the stream into path under the root and leaves input open for the caller. Returns
	 * null when the file cannot be created or written; a partly written file is deleted.
	 */
	public static File writeFile(String path, InputStream input)
	{
		File file = null;
		OutputStream output = null;
		try
		{
			file = creatFile(path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			// The loop ends at end of stream, when read returns -1.
			while ((len = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e)
		{
			e.printStackTrace();
			if (file != null)
				file.delete();
			file = null;
		} finally
		{
			try
			{
				output.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}
}
