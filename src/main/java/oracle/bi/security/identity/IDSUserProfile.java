package oracle.bi.security.identity;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BIUserEntry;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.OperationNotSupportedException;
import oracle.igf.ids.User;

/**
 * Wrapper class for an IDS User object, to extend BasicUserProfile
 *
 */

class IDSUserProfile
implements BIUserProfile
{
  /**
   * Every accessor reads from this wrapped IDS user.
   */
  private User  _profile;

  IDSUserProfile(User profile)
  {
    _profile = profile;    
  }

  IDSUserProfile(BISearchAttribute search, String username)
  {
  }
  
  /**
   * Return the name of the wrapped IDS user.
   */
  @Override
  public String getName()
  {
    return _profile.getName();
  }
  
  /**
   * Get an array of string values for a given property name.
   * @deprecated 
   * @param name the given property name
   * @return an empty list of property values
   */
  @Deprecated
  @Override
  public List<String> getPropertyValuesByName(String name)
  {
    // Always returns a new empty list, whatever name is asked for.
    List<String> values = new Vector<String>();
    return(values);
  }

  /**
   * Return the description of the User. This is language-independent.
   *
   * @return the description
   */
  @Override
  public String getDescription() throws IdentityStoreProviderException
  {
    // The IDS OperationNotSupportedException is wrapped as OBI-SEC-00500 so callers only handle BI
    // exceptions.
    try {
      String description = _profile.getDescription();
      return description;
    } catch (OperationNotSupportedException ex) {
      throw new IdentityStoreProviderException("OBI-SEC-00500",ex);
    }
  }


  /**
   * Return the displayName for the User.
   *
   * @return the displayName
   */
  @Override
  public String getDisplayName() throws IdentityStoreProviderException
  {
    try {
      String displayName = _profile.getDisplayname();
      return displayName;
    } catch (OperationNotSupportedException ex) {
      throw new IdentityStoreProviderException("OBI-SEC-00500",ex);
    }
  }

  /**
   * Return unique name of the User.
   *
   * @return the unique name
   */
  @Override
  public String getUniqueName() throws IdentityStoreProviderException
  {
    // Plain attribute reads such as this one raise no IDS exception, so nothing needs wrapping.
    String username = _profile.getAttributeValue("uniquename");
    return username;
  }

  /**
   * Return the displayName for the User. This is language-dependent
   *
   * For the case of IDS we're not localized.
   *
   * @return the displayName
   */
  @Override
  public String getLocalisedDisplayName(Locale locale) throws IdentityStoreProviderException
  {
    // IDS names are not localized, so the locale is ignored and this matches getDisplayName.
    try {
      String displayName = _profile.getDisplayname();
      return displayName;
    } catch (OperationNotSupportedException ex) {
      throw new IdentityStoreProviderException("OBI-SEC-00500",ex);
    }

  }

  /**
   * Return the preferred language of the User
   *
   * @return the preferred language of the user
   */
  @Override
  public String getPreferredLanguage() throws IdentityStoreProviderException
  {
    String language = _profile.getAttributeValue("preferredlanguage");
    return language;
  }

  /**
   * Return the identity domain guid.
   *
   * @return  the identity domain guid
   */
  @Override
  public String getIdentityDomainGUID() throws IdentityStoreProviderException
  {
    String tenantGUID = _profile.getAttributeValue("tenantguid");
    return tenantGUID;
  }

  /**
   * Return the identity domain name.
   * @return the identity domain name
   */
  @Override
  public String getIdentityDomainName() throws IdentityStoreProviderException
  {
    String tenantName = _profile.getAttributeValue("tenantuid");
    return tenantName;
  }

  /**
   * Return the timezone of the User. This is language-independent.
   *
   * @return the timezone of the user
   */
  @Override
  public String getTimeZone() throws IdentityStoreProviderException
  {
    String timezone = _profile.getAttributeValue("timezone");
    return timezone;
  }

  /**
   * Return the userName of the User.
   *
   * @return the userName of the User.
   */
  @Override
  public String getUserName()  throws IdentityStoreProviderException
  {
    // The user name is the IDS entry name, not the "uniquename" attribute.
    String username = _profile.getName();
    return username;

  }
  /**
   * Return all of the keys of the User
   *
   * @return all the supported keys of the User
   */
  @Override
  public Set<String> getAllKeys()  throws IdentityStoreProviderException
  {
    // Keys are the IDS attribute names held by the wrapped user.
    Map<String, Attribute> properties = _profile.getAllAttributes();
    return properties.keySet();
  }
  /**
   * Return the requested property value of the User
   *
   * @return the requested property value of the User
   */
  @Override
  public String getAttributeValue(String key) throws IdentityStoreProviderException
  {
    String value = _profile.getAttributeValue(key);
    return value;
  }

  /**
   * Builds an entry holding only name, display name and description.
   */
  public BIUserEntry getBIUserEntry()
  {
    BasicUserEntryImpl e = new BasicUserEntryImpl(_profile.getName());
    try {
      e.setDisplayName(_profile.getDisplayname());
      e.setDescription(_profile.getDescription()); 
    } catch (OperationNotSupportedException e1) {
      e1.printStackTrace();
    }
    
    return e;
  }
}
