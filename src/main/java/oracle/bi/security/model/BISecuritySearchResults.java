package oracle.bi.security.model;

import java.util.Collection;
import java.util.Collections;

/**
 * An instance of {@link BISecuritySearchResults} describes the results of a search.
 *
 * The instance contains the following attributes in addition to the actual result set.
 * <ul>
 * <li>Paging information, including the limit of items in the page, the offset and whether there are additional pages.</li>
 * <li>The total count of items which are returned by this query.</li>
 * </ul>
 */
public class BISecuritySearchResults<T> {
    /**
     * The collection of items in this search response.
     */
    private Collection<T> items;

    /**
     * Indicates whether there are additional members of this collections on other pages.
     */
    private boolean hasMore;

    /**
     * The total count of items.
     */
    private int totalResult = -1;

    /**
     * The requested page size.
     */
    private int limit = -1;

    /**
     * The number of items returned in this collection.
     */
    private int count;

    /**
     * The offset of this page of results.
     */
    private int offset;

    /**
     * Get the search response items.
     *
     * @see #items
     * @return the items
     */
    public Collection<T> getItems() {
        // A read-only view over the stored collection, so later changes to that collection still
        // show through. If items was never set, this throws NullPointerException.
        return Collections.unmodifiableCollection(items);
    }

    /**
     * Set the search response items.
     *
     * @see #items
     * @param items
     *            the items to set
     */
    public void setItems(Collection<T> items) {
        // Stores the reference as given, without copying it.
        this.items = items;
    }

    /**
     * Get the boolean indicating if more members exist in response.
     *
     * @see #hasMore
     * @return true if more members exist. false otherwise
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Set the boolean indicating if more members exist in response.
     *
     * @param hasMore
     * true if more members exist. false otherwise
     */
    public void setHasMore(boolean hasMore) {
        // hasMore is independent of totalResult. Neither is computed here, and both are taken as
        // given.
        this.hasMore = hasMore;
    }

    /**
     * Get the total result count, -1 if not specified.
     *
     * @see #totalResult
     * @return the totalResult
     */
    public int getTotalResult() {
        return totalResult;
    }

    /**
     * Set the total result count
     *
     * @see #totalResult
     * @param totalResult the value of the totalResult
     */
    public void setTotalResult(int totalResult) {
        // Keep -1 when the total is unknown. The getter documents -1 as not specified.
        this.totalResult = totalResult;
    }

    /**
     * Get the max number of result requested per page, -1 if not specified.
     *
     * @see #limit
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Set the max number of result requested per page
     *
     * @see #limit
     * @param limit the max number of result requested per page
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
    /**
     * Get the actual number of results returned.
     *
     * @see #count
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Set the actual number of results returned
     *
     * @see #count
     * @param count the actual number of results returned
     */
    public void setCount(int count) {
        // Not derived from items, and nothing checks it against the size of the collection.
        this.count = count;
    }

    /**
     * Get the offset of this page of result.
     *
     * @see #offset
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Set the offset of this page of result
     *
     * @see #offset
     * @param offset the offset of this page of result
     */
    public void setOffset(int offset) {
        // Stored as given. Nothing checks the offset against limit or totalResult.
        this.offset = offset;
    }

    /**
     * A builder for this class.
     */
    public static class BISecuritySearchResultsBuilder<T> {

        /**
         * The collection of items in this search response.
         */
        private Collection<T> items;

        /**
         * Indicates whether there are additional members of this collections on other pages.
         */
        private boolean hasMore;

        /**
         * The total count of items.
         */
        private int totalResult = -1;

        /**
         * The requested page size.
         */
        private int limit = -1;

        /**
         * The number of items returned in this collection.
         */
        private int count;

        /**
         * The offset of this page of results.
         */
        private int offset;

        /**
         * Setters return this for chaining. Unset fields keep the result class defaults: -1 for
         * totalResult and limit, 0 for count and offset, false for hasMore.
         */
        public BISecuritySearchResultsBuilder<T> setItems(Collection<T> items) {
            this.items = items;
            return this;
        }

        public BISecuritySearchResultsBuilder<T> setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        public BISecuritySearchResultsBuilder<T> setTotalResult(int totalResult) {
            this.totalResult = totalResult;
            return this;
        }

        public BISecuritySearchResultsBuilder<T> setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public BISecuritySearchResultsBuilder<T> setCount(int count) {
            this.count = count;
            return this;
        }

        public BISecuritySearchResultsBuilder<T> setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Each call creates a new result, but every result built here shares the same items
         * reference. Building without setItems gives a result whose getItems throws.
         */
        public BISecuritySearchResults<T> build() {
            BISecuritySearchResults<T> searchResults = new BISecuritySearchResults<T>();
            searchResults.setItems(items);
            searchResults.setHasMore(hasMore);
            searchResults.setTotalResult(totalResult);
            searchResults.setLimit(limit);
            searchResults.setCount(count);
            searchResults.setOffset(offset);
            return searchResults;
        }
    }
}
