package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.bi.security.BISecurityException;

/** Asserts that a call is refused with a given message ID. */
final class Expect
{
  interface Call
  {
    void run() throws Exception;
  }

  private Expect()
  {
  }

  static void refused(String messageID, Call call) throws Exception
  {
    try
    {
      call.run();
      fail("expected " + messageID);
    }
    catch (BISecurityException ex)
    {
      assertEquals(messageID, ex.getMessageID());
    }
  }
}
