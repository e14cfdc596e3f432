package oracle.bi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses the values the login code stores in the session.
 */
public class BISecurityCompressionUtils
{
  private BISecurityCompressionUtils()
  {
  }

  /**
   * @return the UTF-8 bytes of the text, deflated (zlib format, as BasicSubject.toSubjectToken)
   */
  public static byte[] compress(String text) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(out))
    {
      deflater.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return out.toByteArray();
  }
}
