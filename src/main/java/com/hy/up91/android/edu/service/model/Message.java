/*
 * Jackson fills Message from a message page and each entry of Items into a MessageItem, skipping
 * unknown keys. After parsing, the only field a caller can change is an item's content, and
 * getContentSpanned renders whatever content holds at that moment into styled text through
 * Android's Html.fromHtml. The JsonIgnore on that getter keeps the derived text out of Jackson's
 * property list, so serializing an item writes only the mapped fields.
 */
package com.hy.up91.android.edu.service.model;

import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's messages (GET /message/list).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {

    @JsonProperty("Items")
    private List<MessageItem> items;

    @JsonProperty("TotalCount")
    private int totalCount;

    /**
     * Null when the JSON has no Items key; nothing initializes the list.
     */
    public List<MessageItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageItem implements Serializable {
        @JsonProperty("Id")
        private int id;

        @JsonProperty("MsgType")
        private int msgType;

        /**
         * The id of the data the message is about (a course or a package).
         */
        @JsonProperty("Data")
        private int data;

        @JsonProperty("Content")
        private String content;

        @JsonProperty("Url")
        private String url;

        /**
         * yyyy.MM.dd
         */
        @JsonProperty("CreateTime")
        private String createTime;

        @JsonProperty("ReadStatus")
        private int readStatus;

        public int getId() {
            return id;
        }

        public int getMsgType() {
            return msgType;
        }

        public int getData() {
            return data;
        }

        public String getContent() {
            return content;
        }

        /**
         * The only setter in the item, so content is the one value that can be replaced after
         * parsing, and the next getContentSpanned call renders the new value.
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * The content is HTML.
         */
        @JsonIgnore
        public Spanned getContentSpanned() {
            // A null content is turned into an empty string first, so fromHtml always receives a
            // string.
            return Html.fromHtml(content == null ? "" : content);
        }

        public String getUrl() {
            return url;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getReadStatus() {
            return readStatus;
        }
    }
}
