/*
 * Enumerates the named security loggers, and each constant overrides toString to return its dotted
 * logger name, which SecurityLoggerFactory passes to Logger.getLogger. The names nest under
 * oracle.bi.security, so in the java.util.logging hierarchy a level or handler set on a parent
 * name also reaches its children. For example, AUTHENTICATION_FAILURE_LOGGER's name sits beneath
 * AUTHENTICATION_LOGGER's.
 */
package oracle.bi.security.logging;

/**
 * The collection of security logger names.
 */
public enum SecurityLoggers
{
    /**
     * Because toString is overridden, name() still yields the constant identifier, and valueOf
     * expects that identifier rather than the dotted logger name.
     */
    AUTHENTICATION_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.authentication";
        }
    },
    
    AUTHENTICATION_FAILURE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.authentication.failure";
        }
    },  
    
    AUTHORISATION_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.authorisation";
        }
    },
       
    /**
     * SecurityLoggerFactory.getSecurityLogger resolves to this name.
     */
    CENTAURUS_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.centaurus";
        }
    },

    CONFIGURATION_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.configuration";
        }
    },
    
    CONTEXT_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.context";
        }
    },
    
    CREDENTIAL_STORE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.credential";
        }
    },
    
    /**
     * SecurityLoggerFactory.getDebugLogger resolves to this name.
     */
    DEBUG_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.debug";
        }
    },
      
    FILTER_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.filter";
        }
    },

    IDENTITY_STORE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.identity";
        }
    },

    LIFECYCLE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.lifecycle";
        }
    },

    LOGIN_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.login";
        }
    },

    METRICS_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.metrics";
        }
    },
      
    OPSS_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.opss";
        }
    },

    POLICY_STORE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.policy";
        }
    },
      
    /**
     * This name is the logging parent of WEBSERVICE_LOGGER's name, and
     * SecurityLoggerFactory.getServiceLogger resolves to it.
     */
    SERVICE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.service";
        }
    },
    
    REST_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.rest";
        }
    },
    
    SUBJECT_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.subject";
        }
    },
 
    TEST_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.test";
        }
    },

    /**
     * Its name nests under SERVICE_LOGGER's, so a level or handler set for
     * oracle.bi.security.service also applies here unless it is set again for this name.
     */
    WEBSERVICE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.service.soap";
        }
    },
    
    SHIRO_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.shiro";
        }
    },
    
    KEY_STORE_LOGGER {
        @Override
        public String toString() {
            return "oracle.bi.security.keystore";
        }
    },
    
    DB_LOGGER {
        @Override
        public String toString() {
            // A new constant needs its own toString override. Without one, the default enum
            // toString returns the identifier, such as DB_LOGGER, which would put the logger
            // outside the oracle.bi.security hierarchy.
            return "oracle.bi.security.db";
        }
    }
}
