package oracle.bi.security.identity;

import oracle.bi.security.model.BISearchOptions;

/**
 * The class provides utility methods to get end and start indexes.
 */
public class BIIdentityStoreHelper {

  /**
   * The method returns the last index of a chunk of objects.
   * @param options user search options
   * @param adjust is adjustment required with page size.
   * @return last index of object
   */
  public static int getLastIndex(BISearchOptions options, boolean adjust)
  {
    // Page size is the fallback result when no end index is given and the first page is requested.
    int lastIndex = options.getPageSize();

    // -1 means no end index was given. An explicit end index takes precedence over any page
    // arithmetic.
    if (options.getEndIndex() != -1)
      {
      lastIndex = options.getEndIndex();

    }
    else if ((options.getRequestedPage() > 1) && (options.getPageSize() > 0))
      {
      lastIndex = getStartIndex(options) + options.getPageSize();
    }
    else if (adjust)
    {
      // This writes -1 into the caller's options, so later reads of its page size on the same
      // object see -1.
      options.setPageSize(-1);
      lastIndex = getStartIndex(options) + options.getPageSize();
    }
    return lastIndex;
  }

  /**
   * The method returns start index of chunk of objects.
   * @param options user search options
   * @return start index of object
   */
  public static int getStartIndex(BISearchOptions options)
  {
    // Indexes are one-based, so an unset start on the first page yields 1.
    int startIndex = 1;

    // -1 means no start index was given. An explicit start index overrides page-based calculation.
    if (options.getStartIndex() != -1) {
      startIndex = options.getStartIndex();
    }
    else if (options.getRequestedPage() > 1 && options.getPageSize() > 0) {
      startIndex = (options.getPageSize() * (options.getRequestedPage() - 1)) + 1;
    } else {
      startIndex = 1;
    }
    return startIndex;
  }
}
