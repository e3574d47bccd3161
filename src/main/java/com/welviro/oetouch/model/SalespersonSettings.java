/*
 * Holds per-salesperson preferences: text casing, item comment display, price hiding, printer
 * choice, follow-up prompting and scan handling. All values are plain fields set and read through
 * accessors, with no logic linking one setting to another.
 */
package com.welviro.oetouch.model;

public class SalespersonSettings
{
    
    /******************************************************************************
     * Fields
     *******************************************************************************/
    
    private boolean allCapsText;
    
    /**
     * Every boolean here defaults to false, so a setting missing from the source reads as off.
     */
    private boolean displayItemComments;
    
    private boolean hidePricing;
    
    /**
     * Printer and printer location IDs are separate strings, each null until set; nothing here
     * keeps them consistent with each other.
     */
    private String printerId;
    
    private String printerLocationId;
    
    private boolean promptForFollowup;
    
    private boolean scanAsDescription;
    
    /******************************************************************************
     * Methods
     *******************************************************************************/
    
    public boolean isHidePricing() {
		return hidePricing;
	}

	public boolean isScanAsDescription() {
		return scanAsDescription;
	}

	/**
	 * Boolean getters use the is prefix, which bean-style mappers such as Jackson read as the
	 * property promptForFollowup.
	 */
	public boolean isPromptForFollowup( )
    {
        return this.promptForFollowup;
    }
    
    public boolean isDisplayItemComments() {
		return displayItemComments;
	}
    
    public String getPrinterId( )
    {
        return this.printerId;
    }
    
    public String getPrinterLocationId( )
    {
        return this.printerLocationId;
    }
    
    public boolean isAllCapsText()
    {
        return allCapsText;
    }

	public void setAllCapsText(boolean allCapsText)
	{
		this.allCapsText = allCapsText;
	}
	
	public void setDisplayItemComments(boolean displayItemComments) {
		this.displayItemComments = displayItemComments;
	}

	public void setHidePricing(boolean hidePricing) {
		this.hidePricing = hidePricing;
	}
    
    public void setPrinterId( String  printerId )
    {
        this.printerId = printerId;
    }
    
    public void setPrinterLocationId( String printerLocationId )
    {
        this.printerLocationId = printerLocationId;
    }

    public void setPromptForFollowup( boolean promptForFollowup )
    {
        this.promptForFollowup = promptForFollowup;
    }
    
    public void setScanAsDescription( boolean scanAsDescription )
    {
        this.scanAsDescription = scanAsDescription;
    }
    
}
