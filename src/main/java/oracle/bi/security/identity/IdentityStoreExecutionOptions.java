/*
 * Execution options for identity store requests, created through a nested builder that carries the
 * include-indirects flag into each new options object.
 */
package oracle.bi.security.identity;

import oracle.bi.security.ExecutionOptions;

/**
 * An extension to {@link ExecutionOptions} used to configure more fine 
 * grained behaviour.
 * 
 */
public class IdentityStoreExecutionOptions 
extends ExecutionOptions
{

  public static class IdentityStoreExecutionOptionsBuilder
  {
    private boolean includeIndirects;

    public IdentityStoreExecutionOptionsBuilder setIncludeIndirects(boolean includeIndirects)
    {
      this.includeIndirects = includeIndirects;
      return this;
    }

    public IdentityStoreExecutionOptions build()
    {
      // Every build call returns a new object; the flag is false unless setIncludeIndirects(true)
      // was called first.
      IdentityStoreExecutionOptions esop = new IdentityStoreExecutionOptions();
      esop.setIncludeIndirects(includeIndirects);
      return esop;
    }
  }
}
