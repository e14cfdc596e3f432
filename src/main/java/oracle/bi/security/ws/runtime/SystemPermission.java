package oracle.bi.security.ws.runtime;

/**
 * A simple enum which lists the system permissions for which access control
 * exists within the Oracle BI system.
 *
 */
public enum SystemPermission
{
   /**
    * toString returns the permission name, which SystemPermissionRegistry uses as the entry name.
    * name() still returns the constant name.
    */
   IMPERSONATE_USER_PERMISSION {
         @Override
         public String toString() { return "oracle.bi.server.impersonateUser"; }
   },
   MANAGE_JOBS_PERMISSION {         @Override
      public String toString() { return "oracle.bi.scheduler.manageJobs"; }
   },
   MANAGE_REPOSITORIES_PERMISSION{
         @Override
         public String toString() { return "oracle.bi.server.manageRepositories"; }
   },
   QUERY_USER_POPULATION_PERMISSION{
         @Override
         public String toString() { return "oracle.bi.server.queryUserPopulation"; }
   }
}
