/*
 * Holds a product's specification data as two lists: external links (title plus URL) and technical
 * specs (title plus value), each read and replaced through plain getters and setters. The nested
 * types are simple pairs filled by setters, and the outer class extends JsonParcelable so the
 * whole object can be passed between Android components through the CREATOR below.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProductSpecifications extends JsonParcelable
{
    /******************************************************************************
     * Fields
     *******************************************************************************/

    @JsonIgnore
    public static final Parcelable.Creator<ProductSpecifications> CREATOR = creatorFor(ProductSpecifications.class);

    /**
     * Null until set; callers must check before iterating, since nothing here creates an empty
     * list.
     */
    private List<ExternalLink> externalLinks;

    private List<TechSpec> techSpecs;

    /******************************************************************************
     * Methods
     *******************************************************************************/

    public List<ExternalLink> getExternalLinks( )
    {
        return this.externalLinks;
    }

    public List<TechSpec> getTechSpecs( )
    {
        return this.techSpecs;
    }

    public void setExternalLinks( List<ExternalLink> externalLinks )
    {
        this.externalLinks = externalLinks;
    }

    public void setTechSpecs( List<TechSpec> techSpecs )
    {
        this.techSpecs = techSpecs;
    }

    /**
     * One label-and-value row; both strings are stored exactly as given, with no trimming or
     * validation.
     */
    public static class TechSpec
    {

        private String title;

        private String value;

        public String getTitle( )
        {
            return this.title;
        }

        public String getValue( )
        {
            return this.value;
        }

        public void setTitle( String title )
        {
            this.title = title;
        }

        public void setValue( String value )
        {
            this.value = value;
        }

    }

    public static class ExternalLink
    {

        private String title;

        private String url;

        public String getTitle( )
        {
            return this.title;
        }

        public String getUrl( )
        {
            return this.url;
        }

        public void setTitle( String title )
        {
            this.title = title;
        }

        public void setUrl( String url )
        {
            this.url = url;
        }
    }

}
