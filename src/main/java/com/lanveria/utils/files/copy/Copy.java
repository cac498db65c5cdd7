package com.lanveria.utils.files.copy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file: new Copy().file(source).to(target, overwrite)
 */
public class Copy
{
	private File source;

	public Copy file(String source)
	{
		this.source = new File(source);
		return this;
	}

	/**
	 * Copies the source to the target, making the target's missing folders; with overwrite
	 * false an existing target is left as it is
	 */
	public void to(String target, boolean overwrite) throws IOException
	{
		File targetFile = new File(target);
		if (targetFile.exists() && !overwrite)
			return;
		File folder = targetFile.getAbsoluteFile().getParentFile();
		if (folder != null)
			folder.mkdirs();
		Files.copy(source.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
