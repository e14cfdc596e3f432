/*
 * Each constructor and setter hands its arguments unchanged to BasicGroupEntry, so a group built
 * from a name, from a name with display name and description, or from JSON gets exactly the
 * superclass behaviour.
 */
package oracle.bi.security.entity;

import javax.json.JsonObject;

import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.json.InvalidJSONException;

public class BasicGroupEntryImpl extends BasicGroupEntry
{
    public BasicGroupEntryImpl(final String name)
    {
        super(name);
    }

    public BasicGroupEntryImpl(final String name, final String displayName, final String description)
    {
        super(name, displayName, description);
    }

    /**
     * Bad JSON surfaces as InvalidJSONException from the superclass constructor.
     */
    public BasicGroupEntryImpl(final JsonObject json) throws InvalidJSONException
    {
        super(json);
    }

    @Override
    public void setGroupClassName(final String groupClassName)
    {
        super.setGroupClassName(groupClassName);
    }

    @Override
    public void setIdentityDomainGUID(final String iddGuid) {
        super.setIdentityDomainGUID(iddGuid);
    }

    @Override
    public void setIdentityDomainName(final String iddName) {
        super.setIdentityDomainName(iddName);
    }
}
