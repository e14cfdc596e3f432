/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm;

/** Checked failure of a service LCM request, e.g. deleting a reference that does not exist. */
public class ServiceLCMException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceLCMException(String message)
    {
        super(message);
    }

    public ServiceLCMException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
