package com.lanveria.utils.get;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GetFile
{
	/**
	 * @return the file's whole text (UTF-8), or null when it cannot be read
	 */
	public String retrieve(String path)
	{
		try
		{
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			return null;
		}
	}
}
