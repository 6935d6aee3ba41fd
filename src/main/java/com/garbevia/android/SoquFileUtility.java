/*
 * Writes and reads a whole file as UTF-8 text through java.nio.file.Files. I/O errors are printed
 * rather than thrown.
 */
package com.garbevia.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

//文件读写
public final class SoquFileUtility {
	public static void writeStringToFile(File file, String text) {
		try {
			// Creates the file or truncates an existing one.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readStringFromFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			// null tells the caller the read failed.
			return null;
		}
	}
}
