/*
 * Pairs a printer location id with its display name. The nested class wraps a list of locations so
 * paging code can reach it through ItemsProvider.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import app.paging.ItemsProvider;

@JsonModel
public class PrinterLocation {
	private String id;
	private String name;

	/**
	 * Delegating with two nulls leaves both the id and the name null.
	 */
	public PrinterLocation() {
		this(null, null);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PrinterLocation(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * getItems and getPrinterLocations return the same list object, which is null until
	 * setPrinterLocations is called.
	 */
	public static class PrinterLocationList implements ItemsProvider<PrinterLocation> {
		private List<PrinterLocation> printerLocations;

		@Override
		public List<PrinterLocation> getItems() {
			return printerLocations;
		}

		public List<PrinterLocation> getPrinterLocations() {
			return printerLocations;
		}

		public void setPrinterLocations(List<PrinterLocation> printerLocations) {
			this.printerLocations = printerLocations;
		}
	}
}
