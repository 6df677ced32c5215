/*
 * Accepts only regular files whose names start with three underscores, excluding directories.
 */
package com.aldelio.cc.client.ui.loader;

import java.io.File;
import java.io.FileFilter;

class TempFileFilter implements FileFilter
{
	final FileListLoader listLoader;

	/**
	 * <code>TempFileFilter</code>のコンストラクタ
	 * @param listLoader
	 */
	TempFileFilter(FileListLoader listLoader)
	{
		this.listLoader = listLoader;
	}

	@Override
	public boolean accept(File pathname)
	{
		return pathname.isFile() && pathname.getName().startsWith("___");
	}
}
