/*
 * Holds an org.json JSONArray behind the JsonArray interface; toJsonArray returns that same
 * instance, so changes to it are visible through the wrapper.
 */
package com.belvomex.helpers;

import com.belvomex.json.JsonArray;

import org.json.JSONArray;

public final class JsonArrayWrapper implements JsonArray
{
  private final JSONArray array;

  public JsonArrayWrapper()
  {
    this(new JSONArray());
  }

  @Override
  public JSONArray toJsonArray()
  {
    return array;
  }

  public JsonArrayWrapper(JSONArray array)
  {
    this.array = array;
  }
}
