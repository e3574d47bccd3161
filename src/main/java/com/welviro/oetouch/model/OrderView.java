/*
 * Describes a price display choice: a name paired with one of four ViewType values. It is passed
 * as a Parcelable and read from JSON. equals and hashCode both use the name and the type, so views
 * compare consistently in sets and maps. The nested deserializer turns a JSON integer into a
 * ViewType.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Represents a show price configuration.
 */
@JsonModel
public class OrderView extends JsonParcelable {
	@JsonIgnore
	public static Parcelable.Creator<OrderView> CREATOR = JsonParcelable.creatorFor(OrderView.class);

	private String viewName;
	private ViewType viewType;

	/**
	 * Builds the fallback view, named "Extended Price", with type ExtPrc. The deserializer also
	 * falls back to ExtPrc for codes it does not know.
	 */
	public static OrderView defaultView() {
		OrderView view = new OrderView();
		view.setViewName("Extended Price");
		view.setViewType(ViewType.ExtPrc);

		return view;
	}

	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		// A view with the same type but a different name, or the reverse, is not equal.
		if (object != null && object instanceof OrderView) {
			OrderView otherView = (OrderView) object;

			// Name must be equal
			boolean equalNames = (viewName == null && otherView.viewName == null) || (viewName != null && viewName.equals(otherView.viewName));

			// Type must be equal
			boolean equalTypes = (viewType == null && otherView.viewType == null) || (viewType != null && otherView.viewType != null && viewType == otherView.viewType);

			// Both must be equal to qualify as "equal"
			equal = equalNames && equalTypes;
		}

		return equal;
	}

	public String getViewName() {
		return viewName;
	}

	public ViewType getViewType() {
		return viewType;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Uses the same two fields as equals, so equal views hash alike. With both fields null the
		// result is 41 * (41 * 1 + 0) + 0 = 1681.
		result = 41 * result + (viewName != null ? viewName.hashCode() : 0);
		result = 41 * result + (viewType != null ? viewType.hashCode() : 0);
		return result;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * Because the custom deserializer sits on this setter, JSON supplies the type as a number
	 * instead of a constant name.
	 */
	@JsonDeserialize(using = OrderView.ViewTypeDeserializer.class)
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	public enum ViewType {
		ExtPrc, PrcCogsGp, PrcCommGp, PrcFormula
	}

	public static class ViewTypeDeserializer extends JsonDeserializer<ViewType> {
		@Override
		public ViewType deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			// getValueAsInt(0) yields 0 when the token cannot be read as an int, and 0 maps to
			// ExtPrc.
			int index = parser.getValueAsInt(0);
			// Codes 0 to 3 follow the enum's declaration order. Any other code, such as 7 or -1,
			// falls through to ExtPrc.
			switch (index) {
				case 0:
					return ViewType.ExtPrc;

				case 1:
					return ViewType.PrcCogsGp;

				case 2:
					return ViewType.PrcCommGp;

				case 3:
					return ViewType.PrcFormula;
			}

			// default
			return ViewType.ExtPrc;
		}
	}
}
