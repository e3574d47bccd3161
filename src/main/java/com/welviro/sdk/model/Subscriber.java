package com.welviro.sdk.model;

import com.welviro.sdk.util.JsonModel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Contains information on a subscriber.
 */
@JsonModel
public class Subscriber {
    private String subscriberId;
    private String domain;
    private String name;

    /**
     * Gets the subscriber's domain.
     * @return The domain.
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Gets the subscriber's name.
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the subscriber's identifier.
     * @return The identifier.
     */
    public String getSubscriberId() {
        return this.subscriberId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Incoming JSON names this value "objectId"; only the setter carries the mapping, so
     * serialization goes by the getter name.
     */
    @JsonProperty("objectId")
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }
}
