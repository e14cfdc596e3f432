/*
 * Builds the BIKeyStore implementation by loading the class
 * oracle.bi.security.keystore.OPSSKeyStore by name at runtime. It then invokes that class's
 * no-argument constructor and casts the result to BIKeyStore.
 */
package oracle.bi.security.keystore;

import java.lang.reflect.Constructor;

public final class BIKeyStoreFactory
{

  public BIKeyStore getBIKeyStore ()
  {
    try
    {
      Class<?> opssKeyStoreClass = Class.forName("oracle.bi.security.keystore.OPSSKeyStore");
      Constructor<?> opssKeyStoreConstructor = opssKeyStoreClass.getDeclaredConstructor();
      return (BIKeyStore)opssKeyStoreConstructor.newInstance();

    } catch (Exception ex)
    {
      // Any failure is rethrown unchecked, so callers get no BIKeyStoreException from here.
      // Failures include a missing class, a missing no-arg constructor, a constructor that throws,
      // or a failed cast.
      throw new RuntimeException("OPSSKeyStore could not be initialised because of an error " + ex.getLocalizedMessage());
    }
  }

}
