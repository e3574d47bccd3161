/*
 * Holds an org.json JSONObject behind the JsonObject interface; toJsonObject returns that same
 * instance, so edits to it are visible through the wrapper.
 */
package com.belvomex.helpers;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public final class JsonObjectWrapper implements JsonObject
{
  private final JSONObject obj;

  public JsonObjectWrapper()
  {
    this(new JSONObject());
  }

  @Override
  public JSONObject toJsonObject()
  {
    return obj;
  }

  public JsonObjectWrapper(JSONObject obj)
  {
    this.obj = obj;
  }
}
