package oracle.bi.security.opss;

/**
 * The credential store keys the BI code reads.
 */
public enum BICredentialKey
{
  SYSTEM_USER("system.user");

  private final String _name;

  BICredentialKey(String name)
  {
    _name = name;
  }

  /** @return the key's name in its credential map */
  @Override
  public String toString()
  {
    return _name;
  }
}
