/*
 * Lists the regular files in one directory whose names begin with three underscores, returning an
 * empty list when the directory cannot be listed.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListLoader extends BaseLoader
{
	private final File directory;

	/**
	 * <code>FileListLoader</code>のコンストラクタ
	 * @param context {@link Context}
	 * @param directory {@link File}
	 */
	public FileListLoader(final Context context, File directory)
	{
		super(context);
		this.directory = directory;
	}

	@Override
	public Object loadInBackground()
	{
		return this.listTempFiles();
	}

	/**
	 * @return temporary files
	 */
	public List<File> listTempFiles()
	{
		File[] tempFiles = this.directory.listFiles(new TempFileFilter(this));
		// listFiles returns null when the path is not a readable directory or an I/O error occurs;
		// the Arrays.asList result is fixed-size.
		return tempFiles == null ? new ArrayList<File>() : Arrays.asList(tempFiles);
	}
}
