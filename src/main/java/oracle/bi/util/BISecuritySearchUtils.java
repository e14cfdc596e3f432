package oracle.bi.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;

/**
 * Filters, sorts and pages BIEntry lists in memory, using "*" wildcard patterns.
 */
public class BISecuritySearchUtils {

	/**
	 * Checks whether the given entry matches with searchDescriptor
	 * of type <code>oracle.bi.security.model.BISearchDescriptor</code>
	 * @param entry - Determines whether item in this argument matches
	 * @param searchDescriptor - Filter options to search items, if null items are considered as will be matching
	 * @return {@code true} If item matches in this pattern
	 * 					{@code false} else
	 */
	public static <T extends BIEntry> boolean isMatch( T entry, BISearchDescriptor searchDescriptor ) {
		boolean resultFound = false;
		// A null descriptor matches everything, even a null entry. Otherwise a null entry never
		// matches.
		if(searchDescriptor == null){
			resultFound = true;
		}else if(entry != null){
			List<String> searchPatterns = (List<String>) searchDescriptor.getValues();
			// A bare "*" value matches every entry without building a regex.
			if(searchPatterns.contains("*") || isEntryMatching(entry, searchDescriptor.getAttribute(), searchPatterns)) {
				resultFound = true;
			}
		}
		return resultFound;
	}

	/**
	 * Searches on the given set of objects <code>entries</code> with searchDescriptor of type <code>oracle.bi.security.model.BISearchDescriptor</code>
	 * @param entries - list of objects on which search has to be done
	 * @param searchDescriptor - Filter options to search items
	 * @return List of entries which match with the searchDescriptor
	 */
	public static <T extends BIEntry> List<T> search( List<T> entries, BISearchDescriptor searchDescriptor) {
		List<T> searchResult = new ArrayList<>();
		//Return empty list if no entries are given
		if (entries != null) {
			// Unlike isMatch, this method requires a non-null descriptor.
			List<String> searchPatterns = (List<String>) searchDescriptor.getValues();
			//If search criterion contains "*" return all entries
			if(searchPatterns.contains("*")){
				// The caller's own list is returned, null entries included. The filtered branch
				// below skips nulls.
				searchResult = entries;
			} else {
				//Otherwise look for matches and return only matching entries
				Iterator<T> iter = entries.iterator();
				while(iter.hasNext()){
					T entry = iter.next();
					if(entry != null){
						if(isEntryMatching(entry, searchDescriptor.getAttribute(), searchPatterns))
							searchResult.add(entry);
					}
				}
			}
		}
		return searchResult;
	}
	
	/**
	 * Filter the results based on the pagination and sort options.
	 * @param results - list of objects on which search has to be done
	 * @param options - filter options to seach items 
	 * @return List of <code>oracle.bi.security.model.BISecuritySearchResults</code> after applying the options
	 */
	public static <T extends BIEntry> BISecuritySearchResults<T> applySearchOptions( List<T> results, BISearchOptions options ) {
		BISecuritySearchResults<T> seachResults =null;
		// With null options or an empty list, nothing is sorted or paged. Count and total equal
		// the list size, and limit and offset keep the builder defaults.
		if ( results != null &&  !results.isEmpty() && options != null ) {
			
			// Case-insensitive. A null value in the sorted attribute makes the comparator throw.
			Comparator<BIEntry> comparator = Comparator.comparing(BIEntry::getName, String.CASE_INSENSITIVE_ORDER); // Default 
			if ( options.getSortAttribute() != null ) {
				switch( options.getSortAttribute() ) {
					case DISPLAYNAME:  comparator = Comparator.comparing(BIEntry::getDisplayName, String.CASE_INSENSITIVE_ORDER);
									break;
					case DESCRIPTION: comparator = Comparator.comparing(BIEntry::getDescription, String.CASE_INSENSITIVE_ORDER);
									break;
					default:
									comparator = Comparator.comparing(BIEntry::getName, String.CASE_INSENSITIVE_ORDER);
									break;
				}
				
			}

			// Any order other than ASC, null included, sorts descending. The caller's list is
			// sorted in place.
			if ( options.getSortOrder() == BISearchOptions.SortOrder.ASC ) {
				results.sort(comparator);
			} else {
				results.sort(comparator.reversed());
			}
			int from = 0;
			int to = results.size();
			int limit = results.size();
			// If specified Start and End index go with it else go with the 
			// pagination.
			if ( options.getStartIndex() >= 0 &&  options.getEndIndex() >= 0 ) {
				from = options.getStartIndex() > results.size() ? results.size() : options.getStartIndex();				
				to = options.getEndIndex() > results.size() ? results.size() : options.getEndIndex();
				limit = options.getEndIndex() - options.getStartIndex();

			} else if ( options.getRequestedPage() != -1 ) { 
				int pageSize = options.getPageSize();
				int pageNumber = options.getRequestedPage();
				// Pages are 1-based. Page 2 with size 25 covers indexes 25 to 49. Page 0 gives a
				// negative start, which is clamped below.
				from = (pageSize * (pageNumber-1)) > results.size() ? results.size() : (pageSize * (pageNumber-1));				
				to = (pageSize * pageNumber) > results.size() ? results.size() : (pageSize * pageNumber);
				limit = pageSize;
			}
			// These clamps keep 0 <= from <= to <= size, so subList cannot throw.
			from = from < 0 ? 0 : from;
			to = to < from ? from : to;
			// subList is a view backed by results, not a copy.
			List<T> subList = results.subList(from, to);
			boolean hasMore = to < results.size() ? true : false;
			seachResults = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
							.setItems(subList)
							.setCount(subList.size())
							.setLimit(limit)
							.setOffset(from)
							.setTotalResult(results.size())
							.setHasMore(hasMore).build();			
		} else {
			seachResults = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
								.setItems(results)
								.setCount(results == null ? 0 : results.size())
								.setTotalResult(results == null ? 0 : results.size()).build();
		}
		return seachResults;
	}
	
	/** 
	 * Checks whether the given <code>oracle.bi.security.model.BIEntry</code> <code>searchEntry</code> matches
	 * any of the given search patterns for the given search attribute
	 * @param searchEntry - Determines whether item in this argument matches
	 * @param searchAttr - attribute of the entry to match against
	 * @param searchPatterns - patterns to match, where "*" is a wildcard
	 * @return {@code true} if item matches in this pattern
	 * 			{@code false} else
	 */
	private static boolean isEntryMatching(BIEntry searchEntry, BISearchAttribute searchAttr, List<String> searchPatterns){
		String searchString = null;
		String regex = null;
		String wildC = "";
		switch(searchAttr){
		
			case NAME:
				searchString = searchEntry.getName();
				break;
			case DISPLAY_NAME:
				searchString = searchEntry.getDisplayName();
				break;
			case NAME_PATTERN:
				searchString = searchEntry.getName();
				// The trailing wildcard applies only when the pattern has no "*". So "abc" acts as
				// the prefix "abc.*", while "a*c" stays anchored.
				wildC = ".*";
				break;
			default:
				// Matches against "displayName name", so one pattern can span both. For example,
				// "sales*viewer" matches display name "Sales" with name "viewer".
				searchString = searchEntry.getDisplayName() + " " + searchEntry.getName();
				break;
		}
		
		for(String searchPattern : searchPatterns) {
			// Both sides are lower-cased, so matching is case-insensitive. Pattern.matches must
			// match the whole string.
			regex = toRegex(searchPattern.toLowerCase(), wildC);
			if(Pattern.matches(regex, searchString.toLowerCase())){
				return true;
			}
		}
		return false;
	}

	private static String toRegex(String searchPattern, String wildC) {
		StringBuilder regex = new StringBuilder();
		// Limit -1 keeps trailing empty parts, so a trailing "*" still yields ".*". For example,
		// "ab*" splits to ["ab", ""] and becomes \Qab\E.*.
		String[] parts = searchPattern.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append(".*");
			}
			if (!parts[i].isEmpty()) {
				// Quoting keeps every other character literal, so "." or "(" in a pattern is not
				// regex syntax.
				regex.append(Pattern.quote(parts[i]));
			}
		}
		if (parts.length == 1) {
			regex.append(wildC);
		}
		return regex.toString();
	}

}
