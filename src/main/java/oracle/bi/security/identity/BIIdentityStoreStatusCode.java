package oracle.bi.security.identity;

/**
 * updateOperationStatusCode only ever sets the first three values. The rest, per their comments,
 * describe a single user, group or member.
 */
public enum BIIdentityStoreStatusCode {
   SUCCESS                     , 
   PARTIAL_SUCCESS             ,
   FAILED                      ,
   // user already exists on the IDP
   USER_ALREADY_EXISTS         ,
   // group already exists on the IDP
   GROUP_ALREADY_EXISTS        ,
   // member already exists in the group on the IDP
   MEMBER_ALREADY_EXISTS       ,   
   // user does not exist on the IDP
   USER_NOT_FOUND              ,
   // group does not exist on the IDP
   GROUP_NOT_FOUND             ,
   // user's attributes are invalid
   INVALID_USER_ATTRIBUTES     ,
   // group's attributes are invalid
   INVALID_GROUP_ATTRIBUTES    ,
   // member doesn't exist in the group on the IDP
   MEMBER_NOT_FOUND            
}
