// Replacement for a relocated Base64 byte encoder: hands the work to java.util.Base64.
package external.codec.binary.encoding;

import java.util.Base64;

public class ByteEncoder {
    public static byte[] encode(byte[] data) { return Base64.getEncoder().encode(data); }
}
