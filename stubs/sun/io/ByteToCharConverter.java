// Stand-in for sun.io.ByteToCharConverter, which Java 8 removed from the JDK: it converts through
// java.nio.charset.
package sun.io;

import java.nio.charset.Charset;

public class ByteToCharConverter {

	private Charset charset;

	private ByteToCharConverter(Charset charset) {
		this.charset = charset;
	}

	public static ByteToCharConverter getConverter(String charsetName) {
		return new ByteToCharConverter(Charset.forName(charsetName));
	}

	public char[] convertAll(byte[] input) {
		// Malformed bytes become U+FFFD; the JDK class threw.
		return new String(input, charset).toCharArray();
	}
}
