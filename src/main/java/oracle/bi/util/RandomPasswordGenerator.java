package oracle.bi.util;

import java.security.SecureRandom;

/**
 * Class for generating the random password.
 */

public class RandomPasswordGenerator
{
  private static final String PASSWORD_ALPHABETIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final String PASSWORD_NUMERIC = "0123456789";
  private static final String PASSWORD_MIXED = PASSWORD_ALPHABETIC + PASSWORD_NUMERIC;
  
  /**
   * Generates and returns a random 27-character alphanumeric string.
   * 
   * @return random passphrase of 27 characters.
   */
  public static char[] randomPassphrase()
  {
    // Positions 0 to 24 take mixed characters, and positions 25 and 26 are written below. If this
    // length changes, those fixed indices and the array size must change with it.
    int passwordMixedLength = 25; /* any length < 27 */
    SecureRandom r = new SecureRandom();
    char passphraseChars[] = new char[27];
    
    /* generate a random textual string entropy entry to begin with */
    for (int i = 0; i < passwordMixedLength; i++) {
        // nextInt(62) picks a uniform index into the 62 letters and digits.
        passphraseChars[i] = PASSWORD_MIXED.charAt(r.nextInt(PASSWORD_MIXED.length()));
    }
    
    /* add minimal requirements:
       at least one numeric character and one alphabetic */
    passphraseChars[25] = PASSWORD_NUMERIC.charAt(r.nextInt(PASSWORD_NUMERIC.length()));
    passphraseChars[26] = PASSWORD_ALPHABETIC.charAt(r.nextInt(PASSWORD_ALPHABETIC.length()));
    
    return passphraseChars.clone();
  }
}
