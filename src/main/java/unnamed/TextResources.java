/*
 * Looks up localised strings by key in the bundled /text.csr resource and caches each string it
 * finds in a Hashtable. An uncached lookup reopens the resource and scans it from the start.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class TextResources
{
  private Hashtable cache;

  TextResources()
  {
    this.cache = new Hashtable();
  }

  private String loadString(String key) {
    InputStream in = null;
    try {
      in = getClass().getResourceAsStream("/text.csr");
      DataInputStream data = new DataInputStream(in);

      // The resource layout is an int count followed by that many key and value pairs written as
      // UTF strings. The scan returns the first key that matches. A failure prints an error and
      // the method returns null.
      int count = data.readInt();

      while (count > 0) {
        String k = data.readUTF();
        String v = data.readUTF();
        if (k.equals(key))
          return v.trim();
        count--;
      }

    }
    catch (Throwable t)
    {
      System.out.println("ERROR executing getString: " + t.toString());
    } finally {
      if (in != null)
        try {
          in.close();
        }
        catch (Throwable localThrowable1)
        {
        }
    }
    System.out.println("WARNING getString(" + key + ") returns null!");
    return null;
  }

  final String getString(String key)
  {
    String value;
    if (this.cache.containsKey(key))
      value = (String)this.cache.get(key);
    else {
      value = loadString(key);
      // Hashtable rejects null values, so missing keys are not cached
      if (value != null)
        this.cache.put(key, value);
    }
    return value;
  }
}
