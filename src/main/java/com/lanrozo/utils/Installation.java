/*
 * Gives each install one stable id: id() writes a random UUID to a file on first use, reads the
 * file back and caches the text in sID. The method is synchronized on the class, so two first
 * callers cannot both write a UUID.
 */
package com.lanrozo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this install: a UUID written once to a file in the app's files dir.
 */
public class Installation {
	private final static String LOG_TAG = Installation.class.getSimpleName();
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		// Once set, the cached value is returned without touching the file; after an IOException
		// sID stays null, so a later call tries again.
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation);
				}
				// The id is always what the file holds, even right after writing it.
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not read or write " + installation, e);
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// A UUID string is 36 ASCII bytes, so for a file this class wrote the cast to int
			// cannot overflow.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
