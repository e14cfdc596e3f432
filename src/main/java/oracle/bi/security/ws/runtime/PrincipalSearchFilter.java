package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.util.ArgChecker;

/**
 * Holds a search predicate and a non-empty list of non-null values, checked at construction.
 */
class PrincipalSearchFilter
{
	/**
	 * Creates a new validated set of filter criteria from a raw user filter.
	 * @param search the filter criteria.
	 */
	PrincipalSearchFilter(
		BISearchFilter search)
	{
		ArgChecker.disallowNull(search);

		_predicate = SearchPredicate.getPredicateFromString(search.getPredicate());
		// The list returned by search.getValues() is stored as is, and getValues() hands back that
		// same list.
		_values    = search.getValues();

		validate();

	}

	/**
	 * Creates a new validated filter with a single value.
	 * @param predicate the search predicate.
	 * @param value the search value.
	 */
	PrincipalSearchFilter(
		SearchPredicate     predicate,
		String              value)
	{
		_predicate          = predicate;

		// A fresh mutable list lets single-value filters be edited in place like the others.
		_values              = new ArrayList<String>();
		_values.add(value);

		validate();
	}

	private void validate()
	{
		ArgChecker.disallowNull(_predicate, "NULL search predicate");
		ArgChecker.disallowNull(_values, "NULL search value list");

		// An empty list is rejected here, so getFirstValue() always has an element.
		if ( _values.size() == 0 )
			throw new IllegalArgumentException("No search values specified.");

		for ( String value : _values )
			ArgChecker.disallowNull(value, "NULL search value");
	}

	@Override
	public String toString(){
		return new StringBuilder().append(_predicate).append(" = ").append(Arrays.toString(_values.toArray())).toString();
	}

	/**
	 * Gets the search predicate.
	 * @return the search predicate
	 */
	SearchPredicate getPredicate()
	{
		return _predicate;
	}

	/**
	 * Gets the list of values.
	 * @return the list of values.
	 */
	List<String> getValues()
	{
		// This is the live list. GetUsersAction removes the system user's name from it in place.
		return _values;
	}

	/**
	 * Gets the first value.
	 * @return the first value
	 */
	String getFirstValue()
	{
		return _values.get(0);
	}

	/**
	 * Gets the total number of values specified for this search.
	 * @return the total number of values specified for this search
	 */
	int getValueCount()
	{
		return _values.size();
	}

    /**
     * Wraps one predicate and value as a one-element filter list, validated the same way as other
     * filters.
     */
    public final static List<PrincipalSearchFilter> toFilterList(
            SearchPredicate predicate,
            String          value)
    {
        PrincipalSearchFilter searchFilter = new PrincipalSearchFilter(predicate, value);
        List<PrincipalSearchFilter> filters = new ArrayList<PrincipalSearchFilter>();
        filters.add(searchFilter);
        return filters;
    }


	private SearchPredicate        _predicate;
	private List<String>           _values;
}
