/*
 * Lets request params supply their own org.json form when a request is rendered.
 */
package com.belvomex.json;

import org.json.JSONObject;

/**
 * A value that can be written as a JSON object, for example the params of a JSON-RPC request.
 */
public interface JsonObject
{
  JSONObject toJsonObject();
}
