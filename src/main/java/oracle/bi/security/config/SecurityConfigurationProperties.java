/*
 * Names the keys of BI security configuration properties. Each constant overrides toString to
 * return its key string, so toString and name() differ: HASH_ALGORITHM.toString() gives
 * "hashAlgorithm" while name() gives "HASH_ALGORITHM". A SecurityConfigurationDelegate receives
 * these constants in getPropertyValueWithDefault, and SimpleSecurityConfigurationDelegate ignores
 * them and returns the caller's default. Renaming a constant leaves its key unchanged, while
 * editing a returned string changes the key that constant reports.
 */
package oracle.bi.security.config;

public enum SecurityConfigurationProperties {
    WEB_SERVICE_AUTHORISATION_GROUP {
        @Override
        public String toString() {
            return "webServiceAuthorisationGroup";
        }
    },
    /**
     * The key here does not follow the constant's name: it is "jaznPolicyStripeName".
     */
    BI_APPLICATION_POLICY_STRIPE_NAME {
        @Override
        public String toString() {
            return "jaznPolicyStripeName";
        }
    },
    HASH_ALGORITHM {
        @Override
        public String toString() {
            return "hashAlgorithm";
        }
    },
    HASH_ITERATION_COUNT {
        @Override
        public String toString() {
            return "hashIterationCount";
        }
    },
    INCLUDE_GROUPS_IN_SUBJECT {
        @Override
        public String toString() {
            return "includeGroupsInSubject";
        }
    },
    /**
     * The key "includeRoleHierarchyInSubject" has no word matching INFO from the constant name.
     */
    INCLUDE_ROLE_HIERARCHY_INFO_IN_SUBJECT {
        @Override
        public String toString() {
            return "includeRoleHierarchyInSubject";
        }
    },
    IDENTITY_DOMAIN_ENABLED {
        @Override
        public String toString() {
            return "identityDomainEnabled";
        }
    },
    PARTITION_ENABLED {
        @Override
        public String toString() {
            return "partitionEnabled";
        }
    },
    DEFAULT_SERVICE_INSTANCE_KEY {
        @Override
        public String toString() {
            return "defaultServiceInstanceKey";
        }
    },
    DEFAULT_IDENTITY_DOMAIN_NAME {
        @Override
        public String toString() {
            return "defaultIdentityDomainName";
        }
    },
    INTERNAL_SESSION_TOKEN_EXPIRY_TIME {
        @Override
        public String toString() {
            return "internalSessionTokenExpiryTime";
        }
    },
    ENCRYPTION_ALGORITHM {
        @Override
        public String toString() {
            return "encryptionAlgorithm";
        }
    },
    ENCRYPTION_ALGORITHM_KEY_SIZE {
        @Override
        public String toString() {
            return "encryptionAlgorithmKeySize";
        }
    },
    METRICS_COLLECTION_ENABLED {
        @Override
        public String toString() {
            return "metricsCollectionEnabled";
        }
    },
    /**
     * From here the store-related keys carry a "biSecurity" prefix that the constant names leave
     * out, e.g. BI_IDENTITY_STORE_ENABLED reports "biSecurityIdentityStoreEnabled".
     */
    BI_IDENTITY_STORE_ENABLED {
        @Override
        public String toString() {
           return "biSecurityIdentityStoreEnabled";
        }
    },
    BI_IDENTITY_STORE_FILE_PATH {
        @Override
        public String toString() {
           return "biSecurityIdentityStoreFilePath";
        }
    },
    BI_POLICY_STORE_FILE_PATH {
        @Override
        public String toString() {
           return "biSecurityPolicyStoreFilePath";
        }
    },
    BI_ROUTING_TABLE_FILE_PATH {
        @Override
        public String toString() {
           return "biSecurityRoutingTableFilePath";
        }
    },
    /**
     * The key ends in "Dir", not "DirPath".
     */
    BI_PERMISSIONS_DIR_PATH {
        @Override
        public String toString() {
           return "biSecurityPermissionsDir";
        }
    },
    BI_POLICY_STORE_ENABLED {
        @Override
        public String toString() {
           return "biSecurityPolicyStoreEnabled";
        }
    },
    BI_CREDENTIAL_STORE_ENABLED {
        @Override
        public String toString() {
           return "biSecurityCredentialStoreEnabled";
        }
    },
    GBU_ADMIN_DEFAULT_PERMISSIONS {
        @Override
        public String toString() {
            return "gbuAdminDefaultPermissions";
        }
    },
    /**
     * Referenced in code as BOOSTRAP_DEFAULT_ROLE_DEFINITIONS; its key string is
     * "bootstrapDefaultRoleDefinitions".
     */
    BOOSTRAP_DEFAULT_ROLE_DEFINITIONS {
        @Override
        public String toString() {
            return "bootstrapDefaultRoleDefinitions";
        }
    },
    DISPLAY_NAME_SEARCH_SUPPORTED {
        @Override
        public String toString() {
            return "displayNameSearchSupported";
        }
    },
    /**
     * A new constant needs its own toString override, since without one an enum's toString returns
     * the constant's name, not a camel-case key.
     */
    IGNORE_PATTERN_SEARCH {
        @Override
        public String toString() {
            return "ignorePatternSearch";
        }
    }
}
