/*
 * Execution options for policy store calls, adding a hidden-role flag to the inherited options. A
 * nested builder gathers the indirect-members and hidden-role flags and copies both onto a new
 * instance in build().
 */
package oracle.bi.security.policy;

import oracle.bi.security.ExecutionOptions;

public class PolicyStoreExecutionOptions extends ExecutionOptions {

    /*
     * Flag indicating whether hidden role should be included in operations returning application roles
     */
    private boolean showHiddenRoles = true;

    public boolean isShowHiddenRoles() {
        return showHiddenRoles;
    }

    public void setShowHiddenRoles(boolean showHiddenRoles) {
        this.showHiddenRoles = showHiddenRoles;
    }

    public static class PolicyStoreExecutionOptionsBuilder {

        private boolean includeIndirects;
        /**
         * Defaults to false, while the built class defaults to true, so build() yields
         * showHiddenRoles false unless the two-argument setter was called.
         */
        private boolean showHiddenRoles;


        /**
         * Leaves showHiddenRoles as it was.
         */
        public PolicyStoreExecutionOptionsBuilder setIncludeIndirects(boolean includeIndirects) {
            this.includeIndirects = includeIndirects;
            return this;
        }

        public PolicyStoreExecutionOptionsBuilder setIncludeIndirects(boolean includeIndirects, boolean showHiddenRoles) {
            this.includeIndirects = includeIndirects;
            this.showHiddenRoles = showHiddenRoles;
            return this;
        }

        public PolicyStoreExecutionOptions build() {
        	PolicyStoreExecutionOptions policyStoreExecutionOptions = new PolicyStoreExecutionOptions();
        	policyStoreExecutionOptions.setIncludeIndirects(this.includeIndirects);
        	policyStoreExecutionOptions.setShowHiddenRoles(this.showHiddenRoles);
            return policyStoreExecutionOptions;
        }
    }

}
