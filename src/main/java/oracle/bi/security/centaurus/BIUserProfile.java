package oracle.bi.security.centaurus;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.bi.security.BISecurityException;

/**
 * Older user profile view. In this package it is implemented by CentaurusService.TempUserProfile,
 * which forwards almost every call to the identity store's profile. getPropertyValuesByName is the
 * exception: it always returns an empty list there. Every method declares BISecurityException, so
 * callers must handle lookup failures even for simple attributes.
 */
@Deprecated
public interface BIUserProfile
{
	/**
	 * returns a list of strings for a named attribute
	 * 
	 * @param propertyName name of the attribute
	 * @return list of String values for a named attribute
	 */
	@Deprecated
	List<String> getPropertyValuesByName(String propertyName) throws BISecurityException;

	/**
	 * returns the given name or first name of user.
	 * 
	 * @return the given or first name of user
	 */
	String getDisplayName() throws BISecurityException;

	/**
	 * returns a description of user.
	 * 
	 * @return a description of user
	 */
	String getDescription() throws BISecurityException;

	/**
	 * returns the localized given name or first name of user.
	 * 
	 * @return the localized name of user
	 */
	String getLocalisedDisplayName(Locale locale) throws BISecurityException;

	/**
	 * returns the preferred language of user.
	 * 
	 * @return the preferred language of user
	 */
	String getPreferredLanguage() throws BISecurityException;

	/**
	 * returns the guid of the user's Identity(Master) Domain.
	 * 
	 * @return the guid of the user's Identity(Master) Domain
	 */
	String getIdentityDomainGUID() throws BISecurityException;

	/**
	 * returns the name of the user's Identity(Master) Domain.
	 * 
	 * @return the name of the user's Identity(Master) Domain
	 */
	String getIdentityDomainName() throws BISecurityException;

	/**
	 * returns the time zone of user.
	 * 
	 * @return the time zone of user
	 */
	String getTimeZone() throws BISecurityException;

	/**
	 * returns the unique name of user.
	 * 
	 * @return the unique name of user
	 */
	String getUniqueName() throws BISecurityException;

	/**
	 * returns the username of user.
	 * 
	 * @return the username of user
	 */
	String getUserName() throws BISecurityException;

	/**
	 * 
	 * List of all readable attributes
	 * 
	 * @return List of all readable attributes
	 * @throws BISecurityException
	 */
	Set<String> getAllKeys() throws BISecurityException;

	/**
	 * Get the value for an attribute
	 * 
	 * @param keyName name of the attribute
	 * @return the value for an attribute
	 * @throws BISecurityException
	 */
	String getAttributeValue(String keyName) throws BISecurityException;

}
