/*
 * Implemented by types that convert themselves to an org.json array.
 */
package com.belvomex.json;

import org.json.JSONArray;

/**
 * A value that can be written as a JSON array.
 */
public interface JsonArray
{
  JSONArray toJsonArray();
}
