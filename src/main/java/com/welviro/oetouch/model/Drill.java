/*
 * Holds one drill entry (an id, a description and an optional count of sub-drills) plus a
 * DrillList wrapper whose getItems feeds the paging layer; CREATOR lets a Drill be passed as an
 * Android Parcelable.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import app.paging.ItemsProvider;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Drill extends JsonParcelable {

	public static class DrillList implements ItemsProvider<Drill> {
		private List<Drill> drills;

		public List<Drill> getDrills() {
			return drills;
		}

		@Override
		public List<Drill> getItems() {
			return drills;
		}

		public void setDrills(List<Drill> drills) {
			this.drills = drills;
		}
	}

	@JsonIgnore
	public static final Parcelable.Creator<Drill> CREATOR = JsonParcelable.creatorFor(Drill.class);

	private String id;
	private String description;
	/**
	 * Integer rather than int, so an absent count stays null and is distinct from zero.
	 */
	private Integer subDrillCount;

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public Integer getSubDrillCount() {
		return subDrillCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSubDrillCount(Integer subDrillCount) {
		this.subDrillCount = subDrillCount;
	}

	/**
	 * Returns only the description, so any list that renders drills through toString shows that
	 * text; it returns null when no description was set.
	 */
	@Override
	public String toString() {
		return description;
	}
}
