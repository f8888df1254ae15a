/*
 * Holds shared constants: two numbers left null and a temp folder path.
 */
package app.util;

import android.os.Environment;

public class DefaultNumber {

	public static final String searchNumber = null;

	static final String callNumber = null;

	/**
	 * The path is built once, when the class loads, from the external storage directory.
	 */
	public static final String tempDirectory = Environment.getExternalStorageDirectory().getPath() + "/1881_temp";

}
