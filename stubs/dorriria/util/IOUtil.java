package dorriria.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement of the build tool's util library, which is not available: whole files as UTF-8 text.
 */
public class IOUtil
{
  public static String fileToString(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  public static void stringToFile(String s, File f) throws IOException {
    Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
  }
}
