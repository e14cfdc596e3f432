package oracle.bi.security;

/**
 * The settings that vary the way in which a service method is executed
 */
public class BISecurityExecutionOptions {

    /**
     * Defaults to true. Callers that want false must set it explicitly.
     */
    private boolean userProfileMust = true;

    /**
     * Get userProfileMust value
     *
     * @return userProfileMust
     */
    public boolean isUserProfileMust() {
        return userProfileMust;
    }

    /**
     * Set userProfileMust value
     *
     * @param userProfileMust boolean parameter
     */
    public void setUserProfileMust(boolean userProfileMust) {
        this.userProfileMust = userProfileMust;
    }

}
