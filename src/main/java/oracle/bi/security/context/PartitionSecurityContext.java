package oracle.bi.security.context;

/**
 * Implements the security context for a BI Platform application partition.
 */
final class PartitionSecurityContext extends AbstractSecurityContext {

    /**
     * Establishes a new partition security context.
     */
    PartitionSecurityContext() {
        // Takes no request or key, so this constructor declares no key exception.
        logFine("Establishing BI security context from current partition...");
    }
}
