package app.util;

@SuppressWarnings("MagicNumber")
public class LogTags {
	/**
	 * Prefixes the provided log tag with "oet_" and shortens it to a maximum of 23 chars.
	 */
	public static String makeLogTag(String str) {
		String logTag = "oet_" + str;
		// 23 characters is the Android log tag length limit; e.g. "oet_" plus a 25-char name keeps
		// only 19 of its chars.
		if (logTag.length() > 23) {
			return logTag.substring(0, 23);
		}
		return logTag;
	}
}
