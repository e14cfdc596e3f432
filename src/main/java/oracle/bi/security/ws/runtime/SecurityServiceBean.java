package oracle.bi.security.ws.runtime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.config.SecurityConfigurationProperties;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.token.TokenType;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIExternalRoleSet;
import oracle.bi.security.ws.BIImpersonation;
import oracle.bi.security.ws.BIPrincipal;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.security.ws.BIToken;
import oracle.bi.security.ws.BITokenType;
import oracle.bi.security.ws.BIUser;
import oracle.bi.security.ws.FaultInfo;
import oracle.bi.security.ws.GUID;
import oracle.bi.security.ws.SecurityWebService;
import oracle.bi.security.ws.SecurityWebServiceException;
import oracle.bi.util.MethodTimer;

/**
 * Provides the service bean for the web service.
 *
 */

@WebService(serviceName="SecurityWebService", portName="SecurityWebServicePort",
            endpointInterface="oracle.bi.security.ws.SecurityWebService", targetNamespace="http://oracle/bi/security/ws/",
            wsdlLocation="WEB-INF/wsdl/securityservice.wsdl")
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
@HandlerChain(file="handlers.xml")
public class SecurityServiceBean implements SecurityWebService
{

  // -----------------------------------------------------------------------------------------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Public no-arg constructor for the web server. The web service context is injected afterwards.
   */
  public SecurityServiceBean()
  {
  }

  /**
   * Package access constructor taking the web service context explicitly.
   * @param webServiceContext an instance of WebServiceContext that would usually be injected by the web server
   */
  SecurityServiceBean(final WebServiceContext webServiceContext)
  {
     // A non-null context makes isRemoteWebserviceCall true, so handler values are read from this
     // context's message context.
     wsctx = webServiceContext;
  }

  // -----------------------------------------------------------------------------------------------------------------------------------------------
  // Public Methods
  // -----------------------------------------------------------------------------------------------------------------------------------------------

  /**{@inheritDoc}
   *
   * Roles are searched first. If the only search filter is a GUID search and a role was found, no user search is made.
   *
   * @return a list of roles and users matching the search filters, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIPrincipal> getIdentitiesWithPropertiesByTenant(final List<BISearchFilter> searchFilters, final List<String> requiredProperties, final GUID tenantGUID) throws SecurityWebServiceException
  {
     // Runs before the try, so a RuntimeException from initialise is not wrapped by
     // logAndCastException and the timer is never started.
     initialise();
     MethodTimer timer = new MethodTimer("getIdentitiesWithPropertiesByTenant", _log);
     try
     {
        // One reader serves both the role and the user action. Building a reader removes the
        // handler keys from the message context, so a second reader in the same request would
        // throw IllegalStateException.
        final ServiceAuthorizationHandlerReader handlerReader = getHandlerReader();
        boolean skipUserSearch = false;
        final List<BIPrincipal> results = new ArrayList<BIPrincipal>();
        final GetRolesAction rolesAction = new GetRolesAction(searchFilters);
        handlerReader.passHandlerObjectsToAction(rolesAction);
        final List<BIRole> roles = rolesAction.invoke();
        if (!roles.isEmpty())
        {
           // Roles always come before users in the returned list.
           results.addAll(roles);
           // The GUID shortcut applies only to exactly one filter. With several filters, users are
           // searched even when roles were found.
           if (searchFilters.size() == 1)
           {
              final BISearchFilter theOnlyFilter = searchFilters.get(0);
              final String predicateValue = theOnlyFilter.getPredicate();
              // An unknown predicate gives null, which never equals GUID, so the user search still
              // runs.
              if (SearchPredicate.getPredicateFromString(predicateValue) == SearchPredicate.GUID)
              {
                 skipUserSearch = true;
              }
           }
        }
        if (!skipUserSearch)
        {
           final GetUsersAction usersAction = new GetUsersAction(searchFilters, requiredProperties);
           handlerReader.passHandlerObjectsToAction(usersAction);
           final List<BIUser> users = usersAction.invoke();
           results.addAll(users);
        }
        return results;
     } catch (Exception ex)
     {
        // Every failure, checked or unchecked, reaches the caller as a
        // SecurityWebServiceException.
        throw logAndCastException(ex);
     } finally
     {
        // Stopped on both success and failure.
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return a list of roles matching the search filter, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIRole> getDirectRoleMembersForRole(final BISearchFilter searchFilter) throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getDirectRoleMembersForRole", _log);
    try
    {
       GetDirectRoleMembersForRoleAction action = new GetDirectRoleMembersForRoleAction(searchFilter);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return a list of roles matching the search filter, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIRole> getGrantedRolesForUser(final BISearchFilter searchFilter) throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getGrantedRolesForUser", _log);
    try
    {
       GetGrantedRolesForUserAction action = new GetGrantedRolesForUserAction(searchFilter);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return a list of roles matching the search filters, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIRole> getRoles(final List<BISearchFilter> searchFilters) throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getRoles", _log);
    try
    {
       GetRolesAction action = new GetRolesAction(searchFilters);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return a list of the bootstrap role definitions
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIRole> getBootstrapRoleDefinitions() throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getBootstrapRoleDefinitions", _log);
    try
    {
       GetBootstrapRoleDefinitionsAction action = new GetBootstrapRoleDefinitionsAction();
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return a list of users matching the search filters, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIUser> getRoleUsersWithPropertiesByTenant(final List<BISearchFilter> searchFilters, final List<String> requiredProperties, final GUID tenantGUID) throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getRoleUsersWithPropertiesByTenant", _log);
    try
    {
       GetRoleUsersAction action = new GetRoleUsersAction(searchFilters, requiredProperties);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return the authenticated run-as user
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public BIAuthenticatedUser getRunAsUserWithLanguageAndProperties(final String runAsUsername, final String language, final List<String> requiredProperties) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("getRunAsUserWithLanguageAndProperties", _log);
     try
     {
       GetRunAsUserAction action = new GetRunAsUserAction(runAsUsername, language, requiredProperties);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return a list of users matching the search filters, or an empty list if no matches were found
   * @throws SecurityWebServiceException on authorization, search, repository or configuration failure.
   **/
  @Override
  public List<BIUser> getUsersWithPropertiesByTenant(final List<BISearchFilter> searchFilters, final List<String> requiredProperties, final GUID tenantGUID) throws SecurityWebServiceException
  {
    initialise();
    MethodTimer timer = new MethodTimer("getUsersWithPropertiesByTenant", _log);
    try
    {
       GetUsersAction action = new GetUsersAction(searchFilters, requiredProperties);
       getHandlerReader().passHandlerObjectsToAction(action);
       return action.invoke();
    } catch (Exception ex)
    {
       throw logAndCastException(ex);
    } finally
    {
       timer.stop();
    }
  }

  /**{@inheritDoc}
   *
   * @return the impersonation of the user matching the search filter
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public BIImpersonation impersonateUserWithLanguageAndProperties(final BISearchFilter searchFilter, final String language, final List<String> requiredProperties) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("impersonateUserWithLanguageAndProperties", _log);
     try
     {
         // Only this action is given the metrics collector, which stays null unless metrics
         // collection was enabled when initialiseMetricsCollection ran for this instance.
         final ImpersonateUserAction action = new ImpersonateUserAction(searchFilter, language, requiredProperties, _metricsCollector);
         getHandlerReader().passHandlerObjectsToAction(action);
         final BIImpersonation result = action.invoke();
         return result;
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return the authenticated caller
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public BIAuthenticatedUser getAuthenticatedUserWithLanguageAndProperties(final String language, final List<String> requiredProperties) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("getAuthenticatedUserWithLanguageAndProperties", _log);
     try
     {
         final GetAuthenticatedUserAction action = new GetAuthenticatedUserAction(language, requiredProperties, _metricsCollector);
         getHandlerReader().passHandlerObjectsToAction(action);
         return action.invoke();
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return true if the user exists, false otherwise
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public boolean userExists(final BISearchFilter searchFilter) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("userExists", _log);
     try
     {
        final UserExistsAction action = new UserExistsAction(searchFilter);
        getHandlerReader().passHandlerObjectsToAction(action);
        // A null Boolean from invoke would throw NullPointerException here, which the catch wraps
        // like any other failure.
        final boolean result = action.invoke().booleanValue();
        return result;
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return the validated set of external roles
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public BIExternalRoleSet validateExternalRoles(final List<String> externalRoleNames) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("validateExternalRoles", _log);
     try
     {
        final ValidateExternalRolesAction action = new ValidateExternalRolesAction(externalRoleNames);
        getHandlerReader().passHandlerObjectsToAction(action);
        final BIExternalRoleSet result = action.invoke();
        return result;
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**{@inheritDoc}
   *
   * @return the token converted to the target token type.
   * @throws SecurityWebServiceException on authentication, authorization, search, repository or configuration failure.
   **/
  @Override
  public BIToken convertToken(final BIToken sourceToken, final BITokenType targetTokenType) throws SecurityWebServiceException
  {
     initialise();
     MethodTimer timer = new MethodTimer("convertToken", _log);
     try
     {
        // A null source token or token type fails inside the try, so it is reported as a
        // SecurityWebServiceException.
        final BITokenType sourceTokenType = sourceToken.getTokenType();
        final TokenType sourceType = sourceTokenType.toTokenType();
        final String sourceValue = sourceToken.getValue();
        final TokenType conversionType = targetTokenType.toTokenType();
        final ConvertTokenAction action = new ConvertTokenAction(sourceType, sourceValue, conversionType);
        getHandlerReader().passHandlerObjectsToAction(action);
        return action.invoke();
     } catch (Exception ex)
     {
        throw logAndCastException(ex);
     } finally
     {
        timer.stop();
     }
  }

  /**
   * Logs the failure and wraps it in a SecurityWebServiceException whose fault info carries the stack trace
   * and, for BI security exceptions, the message ID.
   *
   * @param failure the exception to wrap
   * @return the web service exception to throw
   **/
  protected SecurityWebServiceException logAndCastException(final Exception failure)
  {
     // Uses the failure's own message first and falls back to the OBI-SEC-00014 text only when it
     // is null.
     String message = failure.getMessage();

     if (message == null)
     {
        SecurityServiceException ex = new SecurityServiceException("OBI-SEC-00014");
        message = ex.getMessage();
     }
     // Logged at INFO only. The caller receives the detail through the returned exception.
     _log.log(Level.INFO, message, failure);
     StringBuilder traceBuffer = new StringBuilder();
     StringWriter sw = new StringWriter();
     PrintWriter pw = new PrintWriter(sw);
     // The fault's message field carries the full stack trace text, while the short message goes
     // to the exception itself.
     failure.printStackTrace(pw);
     pw.close();
     traceBuffer.append(sw.toString());
     String stackTrace = traceBuffer.toString();
     FaultInfo faultInfo = new FaultInfo();
     faultInfo.setMessage(stackTrace);
     // Only BISecurityException supplies a message ID. For other failures the fault's log field is
     // left unset.
     if (failure instanceof BISecurityException)
     {
        String messageID = ((BISecurityException) failure).getMessageID();
        faultInfo.setLog(messageID);
     }

     // The original failure is kept as the cause.
     return new SecurityWebServiceException(message, faultInfo, failure);
  }


  /**
   * Determine whether the caller is considered as the system user. The caller is the system user
   * if, in the injected message context, the system user parameter is set to true.
   *
   * @return          True, iff the caller is the system user.
   */
  protected boolean isSystemUser()
  {
     // Requires wsctx to be set, because it is dereferenced without a null check.
     MessageContext msgContext = wsctx.getMessageContext();
     boolean result = false;
     if (msgContext != null) {
        Boolean isSystemUser =
           (Boolean) msgContext.get("oracle.bi.security.ws.SystemUser");
        // A missing key or any value other than TRUE counts as not the system user.
        // ServiceAuthorizationHandlerReader removes this key from the message context, so call
        // order matters.
        if (Boolean.TRUE.equals(isSystemUser)) {
           result = true;
        }
     }
     return result;
  }

  /**
   * Injected by the container. Left null by the public constructor, and null marks a direct Java
   * call.
   */
  @Resource
  WebServiceContext wsctx;
  private ServiceAuthorizationHandlerReader getHandlerReader() throws BISecurityException
  {
    if (isRemoteWebserviceCall())
    {
      // No default security context is given, so only a context supplied by the message handler
      // reaches the action.
      return new ServiceAuthorizationHandlerReader(wsctx, null);
    } else
    {
      // Don't handle the message settings if this is a direct java call, just set the values directly.
      // A direct call runs in the default security context (in a single service instance, that of
      // the configured default key).
      return new ServiceAuthorizationHandlerReader(null, SecurityContextFactory.getSecurityContext(null));
    }
  }

  /**
   * Remote exactly when a web service context is present, whether injected or passed to the
   * package constructor.
   */
  private boolean isRemoteWebserviceCall()
  {
    return wsctx != null;
  }

  
  // --------------------------------------------------------------------------------------------------------------------------------------------
  // Private Members
  // --------------------------------------------------------------------------------------------------------------------------------------------

  private static Logger _log = SecurityLoggerFactory.getServiceLogger();
  /**
   * Per-instance flag, set only after initialise succeeds for this instance.
   */
  private boolean _initialised = false;

  /**
   * Per instance, filled by initialiseMetricsCollection.
   */
  private boolean _metricsCollectionEnabled = false;
  private MetricsCollector _metricsCollector;

  private void initialiseMetricsCollection()
  {
     // initialise the metrics collector
     SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
     _metricsCollectionEnabled = config.isPropertyTrue(SecurityConfigurationProperties.METRICS_COLLECTION_ENABLED);
     if (_metricsCollectionEnabled)
     {
        _metricsCollector = new MetricsCollector();
        _metricsCollector.configure();
     }
  }

  /**
   * Synchronized so that concurrent calls on one bean do not run the initialisation twice.
   */
  protected synchronized void initialise()
  {
     if (!_initialised)
     {
        try
        {
           _log.log(Level.FINE, "OBI-SEC-00001", SecurityServiceBean.class.getName());
           // wire up the dependencies
           initialiseMetricsCollection();
           // Set only after success, so a failed initialisation is retried on the next call.
           _initialised = true;
        }
        catch (Throwable failure)
        {
           // Report the original exception and a wrapping one, indicating a more specific problem
           _log.log(Level.SEVERE, "OBI-SEC-00003", failure);
           _log.log(Level.SEVERE, "OBI-SEC-00004", SecurityServiceBean.class.getName());
           // Rethrown unchecked. It escapes the public methods before their try blocks and so is
           // not turned into a SOAP fault.
           throw new RuntimeException(failure);
        }

        // Logged only on the call that actually initialised.
        _log.log(Level.FINE, "OBI-SEC-00002", SecurityServiceBean.class.getName());
     }
  }

}
