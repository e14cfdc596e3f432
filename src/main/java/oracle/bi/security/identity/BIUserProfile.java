package oracle.bi.security.identity;

import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Information about a user's profile
 */
public interface BIUserProfile
  extends Principal
{
  /**
   * Get an array of string values for a given property name.
   * @deprecated 
   * @param name the given property name
   * @return an array of property values
   * @throws IdentityStoreProviderException
   */
  @Deprecated
  List<String> getPropertyValuesByName(String name)
    throws  IdentityStoreProviderException;


  /**
   * Return the displayName for the User. This is language-independent.
   *
   * @See getLocalisedDisplayName for a localised name.
   *
   * @return the displayName
   */
   String getDisplayName()
    throws IdentityStoreProviderException;

   /**
    * Return the description for the User.
    *
    * @return the description
    */
   String getDescription()
    throws IdentityStoreProviderException;

  /**
   * Return the displayName attribute associated with a user - provided by the Identity store provider.
   *
   * @return the displayName attribute for the user
   * @see {@link getDisplayName()}
   */
  String getLocalisedDisplayName(Locale locale)
    throws IdentityStoreProviderException;

  /**
   * Return the preferred language of the User
   *
   * @return the preferred language of the user
   */
  String getPreferredLanguage()
    throws IdentityStoreProviderException;

  /**
   * Return the identity domain guid.
   *
   * @return  the identity domain guid
   */
  String getIdentityDomainGUID()
    throws IdentityStoreProviderException;

  /**
   * Return the identity domain name.
   * @return the identity domain name
   */
  String getIdentityDomainName()
    throws IdentityStoreProviderException;

  /**
   * Return the timezone of the User
   *
   * @return the timezone of the user
   */
  String getTimeZone()
    throws IdentityStoreProviderException;

  /**
   * Return a unique name for the user
   *
   * @return a unique name for the user
   */
  String getUniqueName()
    throws IdentityStoreProviderException;

  /**
   * Return the userName of the User.
   *
   * @return the userName of the User.
   */
  String getUserName()
    throws IdentityStoreProviderException;

  /**
   * Return all the supported keys of the User
   * <p>
   * @return all the supported keys of the User
   */
  Set<String> getAllKeys()
    throws IdentityStoreProviderException;

  /**
   * Return the requested property value of the User
   * <p>
   * @return the requested property value of the User
   */
  String getAttributeValue(String key)
    throws IdentityStoreProviderException;
}
