/*
 * Answers whether a single user name exists. The constructor validates the search filter,
 * rejecting patterns and multiple values, and keeps its first value. Execute then checks that
 * value against the system user name and, only on a miss, searches the local Centaurus for users
 * with exactly that name.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BISearchFilter;

final class UserExistsAction extends AbstractSecurityServiceAction<Boolean> {

	//
	// constructors
	//

	UserExistsAction( final BISearchFilter searchFilter ) {
		PrincipalSearchFilter search =
			super.getValidatedSearch(
				searchFilter,
				Patterns.NOT_ALLOWED,
				MultipleValues.NOT_ALLOWED);

		_value = search.getFirstValue();
	}

	//
	// overrides of AbstractSecurityServiceAction
	//

	@Override
	protected void performAuthorisationChecks() throws UnauthorisedAccessException {
		super.enforceSecurityServiceQuery();
	}

	@Override
	protected Boolean execute() throws BISecurityException {
		SystemUser systemUser = SystemUser.getInstance();
		// A match on the system user name answers true without any directory search.
		boolean result = systemUser.matchesSystemUserName( _value );

		if ( ! result ) {
			Centaurus centaurus = CentaurusFactory.getLocalCentaurus( super.getValidatedSecurityContext() );
			final BISearchDescriptor descriptor = new BasicSearchDescriptor( BISearchAttribute.NAME, _value );
			final List<BIUserEntry> users = centaurus.searchUsers( descriptor );
			// Any hit counts as existing; an empty list means the name is unknown.
			result = ! users.isEmpty();
		}
		return result;
	}

	//
	// data
	//

	private final String _value;
}
