-- Sample users, groups and routing row for the tables of bi-security-postgresql.sql: the same
-- people and groups as the file-based config/bi-security/identitystore.json, in identity domain
-- "default", and the single service instance "ssi". Passwords are stored as given, as
-- BIIdentityStoreDBProvider.createUsers stores them; GUID and CLASS take its defaults.

INSERT INTO BI_SECURITY_AUTH (TENANT_NAME, USER_NAME, PASSWORD) VALUES
  ('default', 'alice', 'Alice.Pass1'),
  ('default', 'bob',   'Bob.Pass1'),
  ('default', 'carol', 'Carol.Pass1'),
  ('default', 'dave',  'Dave.Pass1');

INSERT INTO BI_SECURITY_USERS (TENANT_NAME, USER_NAME, GUID, DISPLAY_NAME, LANGUAGE, DESCRIPTION, CLASS, TIME_ZONE, FIRST_NAME, LAST_NAME, E_MAIL) VALUES
  ('default', 'alice', 'alice', 'Alice Archer', 'en', 'Content author',        'oracle.bi.security.BIUserImpl', 'UTC', 'Alice', 'Archer', 'alice@example.com'),
  ('default', 'bob',   'bob',   'Bob Baker',    'en', 'Content author',        'oracle.bi.security.BIUserImpl', 'UTC', 'Bob',   'Baker',  'bob@example.com'),
  ('default', 'carol', 'carol', 'Carol Clark',  'en', 'Content consumer',      'oracle.bi.security.BIUserImpl', 'UTC', 'Carol', 'Clark',  'carol@example.com'),
  ('default', 'dave',  'dave',  'Dave Dixon',   'en', 'Service administrator', 'oracle.bi.security.BIUserImpl', 'UTC', 'Dave',  'Dixon',  'dave@example.com');

INSERT INTO BI_SECURITY_GROUPS (TENANT_NAME, NAME, DISPLAY_NAME, DESCRIPTION) VALUES
  ('default', 'Authors', 'Authors',        'People who write content'),
  ('default', 'Readers', 'Readers',        'People who read content; the Authors group is nested in it'),
  ('default', 'Admins',  'Administrators', 'Service administrators');

INSERT INTO BI_SECURITY_GROUPMEMBERS (TENANT_NAME, GROUP_NAME, G_MEMBER, MEMBER_TYPE) VALUES
  ('default', 'Authors', 'alice',   'USER'),
  ('default', 'Authors', 'bob',     'USER'),
  ('default', 'Readers', 'carol',   'USER'),
  ('default', 'Readers', 'Authors', 'GROUP'),
  ('default', 'Admins',  'dave',    'USER');

INSERT INTO BISECURITY_ROUTING (IDD_NAME, SERVICE_NAME, SI_KEY) VALUES
  ('default', 'ssi', 'ssi');
