/*
 * Zip extraction that runs off the caller's thread and reports through java.util.Observable. Each
 * entry's name is resolved under dirPath, directory entries are created, and file entries are
 * copied in 8 KB chunks.
 */
package com.talmeren.lib.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip under a folder on a thread of its own, then notifies its observers once with an
 * Integer: 0 when all was extracted, -1 when it failed.
 */
public class UnZipper extends Observable {

	private final String zipPath;
	private final String dirPath;

	public UnZipper(String zipPath, String dirPath) {
		this.zipPath = zipPath;
		this.dirPath = dirPath;
	}

	public void unzip() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only an IOException from extract turns the result into -1.
				int result = 0;
				try {
					extract();
				} catch (IOException e) {
					e.printStackTrace();
					result = -1;
				}
				// notifyObservers does nothing unless setChanged came first; observers are called
				// on this worker thread.
				setChanged();
				notifyObservers(result);
			}
		}).start();
	}

	private void extract() throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dirPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates parent folders for files whose directory entry comes later in the
				// archive or is missing.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
				out.close();
				in.close();
			}
		} finally {
			// Closes the archive whether or not an entry failed.
			zip.close();
		}
	}
}
