package oracle.bi.security.opss;

/**
 * The credential store maps the BI code reads.
 */
public enum BICredentialMap
{
  OBI_SYSTEM_MAP("oracle.bi.system");

  private final String _name;

  BICredentialMap(String name)
  {
    _name = name;
  }

  /** @return the map's name in the credential store */
  @Override
  public String toString()
  {
    return _name;
  }
}
