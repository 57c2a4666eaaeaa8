package dorriria.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Replacement of the build tool's util library, which is not available: file names, paths and
 * folder walks.
 */
public class FileUtil
{
  /**
   * Walks a folder tree in name order: onFile for each file, onDirectory for each folder, whose
   * result says whether to go into it.
   */
  public static abstract class Traversal
  {
    public void traverse(File dir) throws Exception {
      File[] children = dir.listFiles();
      if (children == null)
        return;
      Arrays.sort(children);
      for(File f : children) {
        if (!f.isDirectory())
          onFile(f);
        else if (onDirectory(f))
          traverse(f);
      }
    }

    protected abstract void onFile(File f) throws Exception;

    protected boolean onDirectory(File d) throws Exception {
      return true;
    }
  }

  /**
   * "a/b.textile" gives "textile"; a name without a dot gives "".
   */
  public static String fileSuffix(File f) {
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /**
   * Drops the last name's suffix with its dot: "/docs/intro.textile" gives "/docs/intro".
   */
  public static String removeSuffix(String path) {
    int dot = path.lastIndexOf('.');
    return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
  }

  public static String replaceSuffix(String path, String suffix) {
    return removeSuffix(path) + "." + suffix;
  }

  /**
   * The path of child below root with "/" separators, e.g. "docs/intro.textile".
   */
  public static String relativePath2Child(File root, File child) {
    return root.getAbsoluteFile().toPath().relativize(child.getAbsoluteFile().toPath()).toString()
        .replace(File.separatorChar, '/');
  }

  /**
   * The path from dir up to its ancestor root: "." for root itself, ".." one folder down.
   */
  public static String relativePath2Parent(File dir, File root) {
    String down = relativePath2Child(root, dir);
    if (down.isEmpty())
      return ".";
    return down.replaceAll("[^/]+", "..");
  }

  public static void copy(File from, File to) throws IOException {
    to.getParentFile().mkdirs();
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
