/*
 * Presents a BasicUserEntry through the BIUserProfile interface. Most getters forward to a plain
 * accessor on the entry, while the identity-domain values, the unique name and the localised
 * display name are read from named UserAttribute values. Generic key lookups go through the
 * entry's properties map.
 */
package oracle.bi.security.identity;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicUserEntry;

public class BISecurityUserProfile implements BIUserProfile {
   
   /**
    * The wrapped entry. getUser returns this same object, so changes made through it show up in
    * every later getter.
    */
   private BasicUserEntry user;
   
   public BISecurityUserProfile(BasicUserEntry user){
      this.user = user;
   }
   
   public BasicUserEntry getUser() {
      return user;
   }

   @Override
   public String getName()
   {
      return user.getName();
   }

   @Override
   public List<String> getPropertyValuesByName(String propertyName) throws IdentityStoreProviderException
   {
      return null;
   }

   @Override
   public String getDisplayName() throws IdentityStoreProviderException{
      return user.getDisplayName();
   }

   @Override
   public String getDescription() throws IdentityStoreProviderException{
      return user.getDescription();
   }

   @Override
   public String getLocalisedDisplayName(Locale locale) throws IdentityStoreProviderException {
      // Reads the LOCAL_DISPLAY_NAME attribute; the result is the same whichever locale is passed.
      return user.getAttributeValue(BIUserEntry.UserAttribute.LOCAL_DISPLAY_NAME);
   }

   @Override
   public String getPreferredLanguage() throws IdentityStoreProviderException {
      return user.getLanguage();
   }

   @Override
   public String getIdentityDomainGUID() throws IdentityStoreProviderException {
      return user.getAttributeValue(BIUserEntry.UserAttribute.IDD_GUID);
   }

   @Override
   public String getIdentityDomainName() throws IdentityStoreProviderException {
      return user.getAttributeValue(BIUserEntry.UserAttribute.IDD_NAME);
   }

   @Override
   public String getTimeZone() throws IdentityStoreProviderException {
      return user.getTimezone();
   }

   /**
    * The unique name is the UNIQUE_NAME attribute, kept apart from the account name returned by
    * getUserName.
    */
   @Override
   public String getUniqueName() throws IdentityStoreProviderException {
      return user.getAttributeValue(BIUserEntry.UserAttribute.UNIQUE_NAME);
   }

   @Override
   public String getUserName() throws IdentityStoreProviderException {
      // Gives the same value as getName, since both read the entry's name.
      return user.getName();
   }

   @Override
   public Set<String> getAllKeys() throws IdentityStoreProviderException {
      // The keys are those of the entry's properties map, which is the same map that
      // getAttributeValue reads.
      return user.getProperties().keySet();
   }

   @Override
   public String getAttributeValue(String keyName) throws IdentityStoreProviderException {
      // A missing key gives null. A present key mapped to null also gives null, so callers cannot
      // tell the two cases apart.
      if (user.getProperties().containsKey(keyName))
      {
         return user.getProperties().get(keyName);
      }
      return null;
   }

   public String getClassName() throws IdentityStoreProviderException {
      return user.getUserClassName();
   };

   public String getEmail() throws IdentityStoreProviderException {
      return user.getMail();
   };

  public String getFirstName() throws IdentityStoreProviderException {
    return user.getFirstName();
  };

  public String getGUID() throws IdentityStoreProviderException {
    return user.getGuid();
  };

  public String getLastName() throws IdentityStoreProviderException {
    return user.getLastName();
  };

  public String getTenantName() throws IdentityStoreProviderException {
    return user.getTenantName();
  };
}
