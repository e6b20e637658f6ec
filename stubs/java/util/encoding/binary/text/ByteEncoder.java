// Replacement for a relocated Base64 byte encoder: hands the work to java.util.Base64.
package util.encoding.binary.text;

import java.util.Base64;

public class ByteEncoder {
    public static byte[] encode(byte[] data) { return Base64.getEncoder().encode(data); }

    public static byte[] decode(byte[] data) { return Base64.getMimeDecoder().decode(data); }
}
