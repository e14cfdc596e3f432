package oracle.bi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StringUtils {

    private StringUtils() {

    }

    /**
     * This will be used in formatting list as string for consistent
     * formatting of every instance of List to string.
     *
     * @param list the object of type List. Of all the possible child class,
     *             ArrayList and LinkedList are the ones that we are worried about.
     * @return string representation of the list.
     */
    public static String formatListAsString(List<?> list) {
        // A null list formats the same as an empty one, "[]".
        if ((list == null) || (list.isEmpty())) {
            return "[]";
        }
        return Arrays.toString(list.toArray());
    }

    /**
     * Determine whether the given string is null or contains only whitespace
     *
     * @param value The string value to check
     * @return boolean
     */
    public static final boolean isEmpty(String value)
    {
      // Whitespace-only strings count as empty because of the trim.
      boolean result = (value == null) || (value.trim().length() == 0);
      return result;
    }

    /**
     * Perform a case-insensitive search on the given text for the given pattern.  In the pattern, the asterisk char
     * denotes a wildcard like in any glob pattern.  Note that greedy searching is not supported
     * @param text
     * @param pattern
     * @return true if the pattern is found in the text using the wildcard rules
     */
    public static final boolean wildcardSearch(String text, String pattern)
    {
      // The match is unanchored and each part takes its leftmost occurrence after the previous
      // one. For example, "a*c" matches "xabxc": "a" is found at 1, the rest is "bxc", then "c" is
      // found. Trailing asterisks are dropped by split, and an empty pattern matches any text.
      final String[] parts = pattern.split("\\*");
      for (String part : parts)
      {
        int idx = text.toLowerCase().indexOf(part.toLowerCase());
        if (idx == -1)
        {
          return false;
        }
        text = text.substring(idx + part.length());
      }
      return true;
    }

    /**
     * Convert a delimited string containing one or more attribute keys into a list.  When multiple values are specified, they must be separated by a comma but can include whitespace
     * around the comma i.e. the following are valid: displayThis, anddthis , aaand    this, yadayada.
     * @param values
     * @return
     */
    public static final List<String> convertToList(String values)
    {
      List<String> list = new ArrayList<String>();
      if (isEmpty(values) == false)
      {
        // For example, " a , b,c " gives [a, b, c]. An empty middle value is kept, as in "a,,b",
        // but a trailing comma adds nothing.
        String[] arrValues = values.trim().split("\\s*,\\s*"); // Need to strip any whitespace between the values and the comma i.e. value   , value
        for (String arrVal : arrValues) {
          list.add(arrVal);
        }
      }
      return list;
    }

    /**
     * Return the first path component in the specified path element
     *
     * @param path
     * @return
     */
    public final static String getPathPrefix(final String path)
    {
      String prefix = "";
      if (path != null)
      {
        // For example, "/a/b" gives "/a", since the index of '/' in "a/b" is 1, plus 1. A path
        // with no second slash gives "". An empty path throws StringIndexOutOfBoundsException from
        // substring(1).
        if (path.substring(1).contains("/"))
        {
          prefix = path.substring(0,path.substring(1).indexOf('/') + 1);
        }
      }
      return prefix;
    }
}
