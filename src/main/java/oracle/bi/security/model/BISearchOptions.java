package oracle.bi.security.model;

import oracle.bi.security.InvalidSearchAttributesException;

public class BISearchOptions {

	/**
	 * Either paging setter applies this default only while pageSize is still 0, meaning unset.
	 */
	private final static int DEFAULT_PAGE_SIZE = 50;

	public enum SortAttribute {
		NAME,
		DISPLAYNAME,
		DESCRIPTION
	}

	public enum SortOrder {
		ASC,
		DESC
	}

	private SortAttribute sortAttribute = SortAttribute.NAME;
	private SortOrder sortOrder = SortOrder.ASC;
	/**
	 * Stays 0 until set. A page size set before a paging setter is kept as given.
	 */
	private int pageSize;
	/**
	 * Page mode and index mode exclude each other. A value of -1 here means the indexes are in
	 * use.
	 */
	private int requestedPage = -1;
	private int startIndex = 0;
	private int endIndex = -1;

	/**
	 * Get the sortAttribute.
	 *
	 * @return the sortAttribute
	 */
	public SortAttribute getSortAttribute() {
		return sortAttribute;
	}

	/**
	 * Set the sortAttribute.
	 *
	 * @param sortAttribute
	 *            the sortAttribute to set
	 */
	public void setSortAttribute(SortAttribute sortAttribute) {
		this.sortAttribute = sortAttribute;
	}

	/**
	 * Set the sortOrder.
	 *
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Get the sort order.
	 *
	 * @return the sortOrder
	 */
	public SortOrder getSortOrder() {
		return sortOrder;
	}


    /**
	 * Set page size.
	 *
	 * @param pageSize
	 *            the page size to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Get the page size.
	 *
	 * @return the page size
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Set the page that is being requested.
	 *
	 * @param requestedPage
	 *            the requested page to set
	 */
	public void setRequestedPage(int requestedPage) throws InvalidSearchAttributesException {
		// Pages are 1-based. Choosing a page resets the index range to its defaults, so only page
		// mode is active.
		if( requestedPage < 1) {
			throw new InvalidSearchAttributesException("Requested page cannot be less than 1");
		}
		this.requestedPage = requestedPage;
		this.startIndex = 0;
		this.endIndex = -1;
		if(pageSize == 0) {
			this.pageSize = DEFAULT_PAGE_SIZE;
		}
	}

	/**
	 * Get the requested page.
	 *
	 * @return the requested page
	 */
	public int getRequestedPage() {
		return requestedPage;
	}

	/**
	 * Set the start and end indexes that are being requested.
	 */
	public void setRequestedEntities(int startIndex, int endIndex) throws InvalidSearchAttributesException {
		if( startIndex < 0) {
			throw new InvalidSearchAttributesException("Start Index cannot be less than 0");
		}
		if( endIndex < -1) {
			throw new InvalidSearchAttributesException("End Index cannot be less than -1");
		}
		// An endIndex of -1 means "to the end" and skips the order check. Equal start and end
		// indexes are allowed.
		if((endIndex != -1) && (endIndex < startIndex)) {
			throw new InvalidSearchAttributesException("Start Index cannot be less than End Index");
		}
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		// Clearing the page switches to index mode.
		this.requestedPage = -1;
		if(pageSize == 0) {
			this.pageSize = DEFAULT_PAGE_SIZE;
		}
	}

	/**
	 * Get the requested start index. Defaults to 0;
	 * @return the start index
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Get the requested end index. Defaults to -1 which means get all till the end.
	 * @return the end index
	 */
	public int getEndIndex() {
		return endIndex;
	}
}
