import java.io.InputStream;

/**
 * Provides util functions to easily access resources in application.
 */
public final class ResourceUtil
{
	/**
	 * Null or malformed input gives 0.
	 */
	public static int parseInt(String string) {
		try {
			return Integer.parseInt(string);
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public static int charAt(String string, int index) {
		try {
			// An out-of-range index or a null string gives 0.
			return string.charAt(index);
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public static InputStream getResourceStream(String path) {
		try {
			// The path is resolved against the class of FW.instance; null if it cannot be opened.
			return FW.instance.getClass().getResourceAsStream(path);
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static void closeStream(InputStream stream) {
		try {
			stream.close();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Reads next line from stream specified.
	 * Lines are terminated with carriage return (code 13) or line feed (code 10);
	 * line breaks before the first character are skipped.
	 * On error or at the end of the stream returns what has been previously read.
	 */
	public static String readLine(InputStream stream) {
		StringBuffer value = new StringBuffer();

		try {
			boolean readSucceeded = false;
			byte[] buffer = new byte[2];
			while (true) {
				if (stream.read(buffer, 0, 1) == -1) {
					break;
				}
				if (buffer[0] != 10 && buffer[0] != 13) {
					readSucceeded = true;
					// Each byte is cast straight to char, so values above 127 become sign-extended
					// chars; normalizeText masks them back with 0xFF.
					value.append((char) buffer[0]);
					continue;
				}
				// Line breaks before any content are skipped, so CR LF pairs and blank lines never
				// yield an empty line.
				if (readSucceeded) {
					break;
				}
			}
		}
		catch (Exception ex) {
		}
		return value.toString();
	}
}
