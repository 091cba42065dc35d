/*
 * Caches images by index into SpriteNames, with parallel width and height arrays, and holds the
 * language string tables. Arrays are allocated lazily by the first getter. Images load on demand,
 * or one index per call through loadNextImage, which walks every index using loadCount and loads
 * those whose flag mask fits the requested flags. allocate also reads the language list;
 * loadLanguage fills the string table for one code and then drops that list. Index -1 means "no
 * asset" throughout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

public final class ResourceCache
{

  /**
   * Any failure returns null, so a missing image leaves its slot empty and its sizes at -1.
   */
  private static Image loadImage (String i_path)
  {
    try
    {
      return Image.createImage (SoundManager.toResourcePath (i_path, true));
    }
    catch (Exception e)
    {
    }

    return null;
  }

  private static int getImageCount()
  {
    return SpriteNames.names.length;
  }

  /**
   * When m_running is false, only loadCount is reset and the arrays stay null. Sizes of -1 mean
   * not loaded yet, or failed.
   */
  public static void allocate()
  {
    resetLoadCount();

    if(GameScreen.m_running)
    {
      int count = getImageCount();

      ResourceCache.images = new Image[count];
      ResourceCache.widths = new int[count];
      ResourceCache.heights = new int[count];

      for(int i = 0; i < count; ++i)
      {
        ResourceCache.widths[i] =
        ResourceCache.heights[i] = -1;
      }

      readLangTables();
    }
  }

  /**
   * Sizes are dropped too; the next getter reallocates and rereads the language list.
   */
  public static void clearAll()
  {
    ResourceCache.resetLoadCount();

    if(ResourceCache.images != null)
    {
      for(int i = 0; i < ResourceCache.images.length; ++i) ResourceCache.unload (i, false);

      ResourceCache.images = null;
    }

    ResourceCache.heights =
    ResourceCache.widths = null;

    GameScreen.runGarbageCollection();
  }

  public static void resetLoadCount()
  {
    ResourceCache.loadCount = 0;
  }

  private static int getLoadCount()
  {
    return ResourceCache.loadCount;
  }

  private static void incrementLoadCount()
  {
    ++ResourceCache.loadCount;
  }

  private static boolean isLoaded(int i_id)
  {
    if (i_id == -1) return false;
    else if(ResourceCache.images == null) return false;
    else if(ResourceCache.images[i_id] == null) return false;

    return true;
  }

  private static boolean isAllocated()
  {
    if(ResourceCache.images == null ||
       ResourceCache.widths == null ||
       ResourceCache.heights == null) return false;

    return true;
  }

  private static int maskOf (int i_asset)
  {
    return i_asset != -1 ? SpriteNames.flags[i_asset] : -1;
  }

  private static String pathOf (int i_asset)
  {
    return "/" + SpriteNames.names[i_asset] + ".png";
  }

  /**
   * A failed load leaves the slot null, so the next getter tries again.
   */
  public static void ensureLoaded (int n)
  {
    Image i_img;

    if (n == -1) return;

    if (!isAllocated()) allocate();

    if (ResourceCache.images[n] == null)
    {
      i_img = loadImage (pathOf (n));

      if (i_img != null)
      {
        ResourceCache.images[n] = i_img;

        ResourceCache.widths[n] = i_img.getWidth();
        ResourceCache.heights[n] = i_img.getHeight();
      }
    }
  }

  /**
   * Width and height stay cached, but isLoaded checks only the image, so the next getter reloads
   * it. Passing true forces garbage collection.
   */
  public static void unload (int n, boolean flag)
  {
    if (n == -1) return;

    if (isAllocated())
    {
      ResourceCache.images[n] = null;
      if (flag) GameScreen.runGarbageCollection();
    }
  }

  /**
   * Each call inspects one index. Once loadCount passes the last index, it switches the controller
   * state and returns true on every call until resetLoadCount starts a new pass.
   */
  public static boolean loadNextImage(int i_flags, int i_state)
  {
    if(ResourceCache.getLoadCount() >= ResourceCache.getImageCount())
    {
      GameController.setState(i_state);
      return true;
    }

    ResourceCache.tryLoad(i_flags);
    return false;
  }

  /**
   * An asset matches when all bits of its mask are in flags, so mask 0 always matches. With flags
   * 0b0110, mask 0b0100 matches and 0b0101 does not.
   */
  public static int countMatching (int flags)
  {
    int cnt = 0;

    for(int i = 0; i < SpriteNames.flags.length; ++i)
    {
      if((flags & ResourceCache.maskOf(i)) == ResourceCache.maskOf(i)) ++cnt;
    }

    return cnt;
  }

  /**
   * Returns null, not an empty array, when nothing matches.
   */
  public static int[] indicesMatching (int flags)
  {
    int match[] = null, cnt;

    if ((cnt = ResourceCache.countMatching (flags)) > 0)
    {
      match = new int[cnt]; cnt = 0;

      for(int i = 0; i < SpriteNames.flags.length; ++i)
      {
        if((flags & ResourceCache.maskOf(i)) == ResourceCache.maskOf(i)) match[cnt++] = i;
      }
    }

    return match;
  }

  public static void unloadMatching (int flags)
  {
    for(int i = 0; i < getImageCount(); ++i)
    {
      if((flags & ResourceCache.maskOf(i)) == ResourceCache.maskOf(i)) ResourceCache.unload(i, false);
    }

    GameScreen.runGarbageCollection();
  }

  /**
   * The loading bar advances only for matching indices, so it moves countMatching(i_flags) times
   * per pass. loadCount advances on every call.
   */
  private static boolean tryLoad(int i_flags)
  {
    boolean match = false;

    if((i_flags & ResourceCache.maskOf(ResourceCache.getLoadCount())) == ResourceCache.maskOf(ResourceCache.getLoadCount()))
    {
      GameController.advanceLoadingBar();
      ResourceCache.ensureLoaded(ResourceCache.getLoadCount());

      match = true;
    }

    ResourceCache.incrementLoadCount();

    return match;
  }

  public static Image getImage(int i_asset)
  {
    if(i_asset == -1) return null;

    if(!isAllocated()) allocate();
    if(!isLoaded(i_asset)) ensureLoaded(i_asset);

    // Null if the image could not be loaded.
    return ResourceCache.images[i_asset];
  }

  public static int getWidth(int i_asset)
  {
    if(i_asset == -1) return 0;

    if(!isAllocated()) allocate();
    if(!isLoaded(i_asset)) ensureLoaded(i_asset);

    return ResourceCache.widths[i_asset];
  }

  public static int getHeight(int i_asset)
  {
    if(i_asset == -1) return 0;

    if(!isAllocated()) allocate();
    if(!isLoaded(i_asset)) ensureLoaded(i_asset);

    return ResourceCache.heights[i_asset];
  }

  public static String getPath(int i_asset)
  {
    if(i_asset == -1) return null;

    if(!isAllocated()) allocate();

    return ResourceCache.pathOf(i_asset);
  }

  public static final int centerX(int i_asset)
  {
    return GameScreen.getScreenWidth() - ResourceCache.getWidth(i_asset) >> 1;
  }

  public static final int getLangCount()
  {
    if(ResourceCache.langKeys != null) return ResourceCache.langKeys.length;

    return 0;
  }

  public static final String[] getLangKeys()
  {
    return ResourceCache.langKeys;
  }

  /**
   * Format: an int count, then count UTF keys, then count UTF values. Read errors are swallowed
   * and leave the remaining entries null.
   */
  private static void readLangTables()
  {
    int num = 0;
    DataInputStream stream;

    stream = new DataInputStream(SoundManager.getResource(SoundManager.toResourcePath("/langs.lng", false)));

    try
    {
      ResourceCache.langKeys = new String[(num = stream.readInt())];
      ResourceCache.langValues = new String[num];

      for(int i = 0; i < num; ++i) ResourceCache.langKeys[i] = stream.readUTF();
      for(int i = 0; i < num; ++i) ResourceCache.langValues[i] = stream.readUTF();
    }
    catch (EOFException eofe)
    {
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * The index is not checked, and this throws once loadLanguage has cleared the tables.
   */
  public static final String getLangValue(int i_index)
  {
    return ResourceCache.langValues[i_index];
  }

  private static void setString(int i_key, String i_value)
  {
    ResourceCache.strings[i_key] = i_value;
  }

  /**
   * Reads "/lang_<code>.lng" as an int count followed by UTF strings. The language list is then
   * cleared, so getLangCount returns 0 until allocate runs again.
   */
  public static void loadLanguage(String s_code)
  {
    int n, num = 0;
    DataInputStream data_stream;

    data_stream = new DataInputStream(SoundManager.getResource(SoundManager.toResourcePath("/lang_" + s_code + ".lng", false)));

    try
    {
      ResourceCache.strings = new String[(num = data_stream.readInt())];

      for(n = 0; n < num; ++n)
      {
        ResourceCache.setString(n, data_stream.readUTF());
      }
    }
    catch(EOFException eofe)
    {
    }
    catch(Exception e)
    {
    }
    finally
    {
      try
      {
        data_stream.close();
      }
      catch(Exception ignore)
      {
      }
    }

    ResourceCache.clearLangTables();
  }

  private static void clearLangTables()
  {
    ResourceCache.clearArray(ResourceCache.langValues);

    ResourceCache.langValues = null;
    ResourceCache.clearArray(ResourceCache.langKeys);
    ResourceCache.langKeys = null;
  }

  private static void clearArray(String[] array)
  {
    if (array != null)
    {
      for (int i = 0; i < array.length; ++i) array[i] = null;
    }

    GameScreen.runGarbageCollection();
  }

  /**
   * Returns an empty string when no table is loaded or the index is out of range. An entry left
   * null by a short read comes back as null.
   */
  public static String getString(int i_index)
  {
    String s_out = "";

    int i = i_index;

    if(ResourceCache.strings != null)
    {
      if(i > -1 && i < ResourceCache.strings.length) return ResourceCache.strings[i_index];
    }

    return s_out;
  }

  private static Image images[];
  private static int widths[],
                     heights[],
                     loadCount;

  private static String[]  langKeys,
                           langValues,
                           strings;

}
