/*
 * Stand-in for the outside logging library class oracle.core.ojdl.logging.ODLLevel. No registry
 * serves that library, so this class was written for this project from its callers, which pass
 * ODLLevel.INFO and ODLLevel.SEVERE to java.util.logging.Logger.log. It holds only those members.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

/**
 * Log levels usable wherever a {@link java.util.logging.Level} is expected. Each constant has the
 * same name and integer value as the standard level it corresponds to, so handlers and filters
 * treat it exactly like that level.
 */
public class ODLLevel extends Level
{
   private static final long serialVersionUID = 1L;

   /** Informational messages; same value as {@link Level#INFO}. */
   public static final ODLLevel INFO = new ODLLevel("INFO", Level.INFO.intValue());

   /** Serious failures; same value as {@link Level#SEVERE}. */
   public static final ODLLevel SEVERE = new ODLLevel("SEVERE", Level.SEVERE.intValue());

   /**
    * @param name the level name
    * @param value the integer value of the level
    */
   protected ODLLevel(String name, int value)
   {
      super(name, value);
   }
}
