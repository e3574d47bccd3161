package com.welviro.oetouch.model;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Read from a number rather than a name, through the nested deserializer.
 */
@JsonDeserialize(using = GroupViewOnlyStatus.Deserializer.class)
public enum GroupViewOnlyStatus {

	/**
	 * we should be able to edit the order
	 */
	NotViewOnly,

	/**
	 * Sent as 1.
	 */
	CanCreateNew,

	/**
	 * Sent as 2.
	 */
	ViewOnly;

	/**
	 * Maps the numeric status: 1 and 2 to their values, anything else to NotViewOnly.
	 */
	public static class Deserializer extends JsonDeserializer<GroupViewOnlyStatus> {

		@Override
		public GroupViewOnlyStatus deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			// Assumes the current token is numeric; any other number, including 0, becomes
			// NotViewOnly.
			int i = jp.getIntValue();
			switch (i) {
			case 1:
				return GroupViewOnlyStatus.CanCreateNew;
			case 2:
				return GroupViewOnlyStatus.ViewOnly;
			}

			return GroupViewOnlyStatus.NotViewOnly;
		}
	}

}
