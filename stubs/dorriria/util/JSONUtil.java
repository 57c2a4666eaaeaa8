package dorriria.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Replacement of the build tool's util library, which is not available: reads JSON with Gson.
 */
public class JSONUtil
{
  public static Map readMap(String json) {
    return new Gson().fromJson(json, Map.class);
  }
}
