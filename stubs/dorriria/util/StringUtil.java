package dorriria.util;

/**
 * Replacement of the build tool's util library, which is not available: text helpers.
 */
public class StringUtil
{
  /**
   * "intro" gives "Intro".
   */
  public static String capitiliseWord(String word) {
    return Character.toUpperCase(word.charAt(0)) + word.substring(1);
  }

  /**
   * Pads text with spaces on the right up to width characters.
   */
  public static String rpad(int width, String text) {
    StringBuilder r = new StringBuilder(text);
    while (r.length() < width)
      r.append(' ');
    return r.toString();
  }
}
