package com.lanveria.utils;

import java.io.File;
import java.net.URL;

public class ToteUtils
{
	/**
	 * @return the path at which folder + fileName can be opened: that name when such a file
	 * 		exists, else the file of that name on the class path, else the name unchanged
	 */
	public static String getFilePath(String folder, String fileName)
	{
		String path = folder + fileName;
		if (new File(path).exists())
			return path;
		URL resource = ToteUtils.class.getClassLoader().getResource(path);
		if (resource != null)
		{
			try
			{
				return new File(resource.toURI()).getPath();
			}
			catch(Exception e)
			{
				// not a plain file (such as one inside a jar), so the name is kept
			}
		}
		return path;
	}

	public static String getFilePath(String fileName)
	{
		return getFilePath("", fileName);
	}
}
