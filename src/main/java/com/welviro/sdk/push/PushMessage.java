/*
 * Builds a push message from the data map of a Firebase RemoteMessage and carries it between
 * Android components as a Parcelable. fromRemoteMessage copies each known key into a field, and
 * parseType turns the "type" key into a MessageType. writeToParcel and fromParcel must write and
 * read the same seven strings in the same order, with the type label first. Null fields are
 * written as empty strings, so a message rebuilt from a parcel holds "" where the original held
 * null.
 */
package com.welviro.sdk.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Contains data for a Push Notification. The data is read from the data payload of the message,
 * which should be organized as follows:
 * <code>{
 *     "data": {
 *          "type": "campaign | order | error",
 *          "alert": "Alert message text",
 *          "campaignId": "...",
 *          "orderId": "...",
 *          "username": "...",
 *          "poNumber": "...",
 *          "deliveryTime": "..."
 *     }
 * }
 * </code>
 */
public class PushMessage implements Parcelable {

    private String alert;
    private String campaignId;
    private String orderId;
    /**
     * Starts as Unknown, which is also what parseType returns for a missing or unrecognised label.
     */
    private MessageType type = MessageType.Unknown;
    private String username;
    private String poNumber;
    private String deliveryTime;

    public String getCampaignId() {
        return this.campaignId;
    }

    public String getAlert() {
        return this.alert;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public MessageType getType() {
        return this.type;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the parcel format: fromParcel reads the fields back in exactly this
        // sequence, so adding or moving a field means changing both methods. The type is written
        // as its label; for example, Order writes "order", which parseType turns back into Order.
        out.writeString(this.type.label);
        out.writeString(nullToEmpty(this.alert));
        out.writeString(nullToEmpty(this.campaignId));
        out.writeString(nullToEmpty(this.orderId));
        out.writeString(nullToEmpty(this.username));
        out.writeString(nullToEmpty(this.poNumber));
        out.writeString(nullToEmpty(this.deliveryTime));
    }

    public static Parcelable.Creator<PushMessage> CREATOR
            = new Parcelable.Creator<PushMessage>() {
        public PushMessage createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            // A negative size is clamped to zero, so creating the array cannot throw
            // NegativeArraySizeException.
            return new PushMessage[Math.max(size, 0)];
        }
    };

    public static PushMessage fromRemoteMessage(RemoteMessage remoteMessage) {
        PushMessage message = new PushMessage();

        Map<String, String> data = remoteMessage.getData();

        // With no data map, the message keeps its defaults: type Unknown and every string null.
        if (data != null) {
            // Keys missing from the map give null, which is stored as is.
            message.setType(parseType(data.get("type")));
            message.setAlert(data.get("alert"));
            message.setCampaignId(data.get("campaignId"));
            message.setOrderId(data.get("orderId"));
            message.setUsername(data.get("username"));
            message.setPoNumber(data.get("poNumber"));
            message.setDeliveryTime(data.get("deliveryTime"));
        }

        return message;
    }

    private static PushMessage fromParcel(Parcel in) {
        PushMessage message = new PushMessage();

        message.type = parseType(in.readString());
        message.alert = in.readString();
        message.campaignId = in.readString();
        message.orderId = in.readString();
        message.username = in.readString();
        message.poNumber = in.readString();
        message.deliveryTime = in.readString();

        return message;
    }

    /**
     * The label is compared case-insensitively against each constant in declaration order, so
     * "CAMPAIGN" gives Campaign, while null or any other text gives Unknown. "<unknown>" matches
     * Unknown itself, which is how an Unknown type survives a parcel round trip.
     */
    private static MessageType parseType(String value) {
        if (value == null) {
            return MessageType.Unknown;
        }

        for (MessageType type : MessageType.values()) {
            if (type.matches(value)) {
                return type;
            }
        }

        return MessageType.Unknown;
    }

    private String nullToEmpty(String s) {
        if (s == null) {
            s = "";
        }

        return s;
    }

    public enum MessageType {
        Campaign("campaign"),
        Order("order"),
        Error("error"),
        /**
         * writeToParcel stores this label for a message whose type is Unknown.
         */
        Unknown("<unknown>");

        private String label;

        MessageType(String label) {
            this.label = label;
        }

        public boolean matches(String otherLabel) {
            // equalsIgnoreCase returns false for null, so matches(null) is false for every
            // constant.
            return this.label != null && this.label.equalsIgnoreCase(otherLabel);
        }
    }
}
