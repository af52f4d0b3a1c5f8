/*
 * Holds the content of one notification as a serializable value: its type, date, title, text,
 * target uri, image uri and a list of buttons. An instance is either built empty, keeping the
 * field defaults below, or filled in full through the seven-argument constructor. After that, only
 * the image uri and the uri can be changed.
 */
package com.norrilor.serendipity.api.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds what a notification would contain
 */
public class SerendipityNotification implements Serializable {
    private static final long serialVersionUID = -2124958647240768609L;
    private List<SerendipityNotificationButton> buttons = new ArrayList<>();
    private Date date;
    private String imageUri = "";
    private String text;
    private String title;
    private Type type;
    private String uri = "";

    public SerendipityNotification() {
    }

    /**
     * Stores every argument as given, so a null buttons list, uri or imageUri replaces the
     * non-null defaults; the list is kept by reference, not copied.
     */
    public SerendipityNotification(final Type type,
                                   final Date date,
                                   final String title,
                                   final String text,
                                   final String uri,
                                   final List<SerendipityNotificationButton> buttons,
                                   final String imageUri) {
        this.type = type;
        this.date = date;
        this.title = title;
        this.text = text;
        this.uri = uri;
        this.buttons = buttons;
        this.imageUri = imageUri;
    }

    /**
     * Returns the stored list itself, so a caller adding or removing buttons changes this
     * notification.
     */
    public List<SerendipityNotificationButton> getButtons() {
        return buttons;
    }

    public Date getDate() {
        return date;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setImageUri(final String imageUri) {
        this.imageUri = imageUri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "SerendipityNotification{" +
                "type=" + type +
                ", date=" + date +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", uri='" + uri + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", buttons=" + buttons +
                '}';
    }

    /**
     * Kinds of notification; nothing in this class checks the type against whether buttons or an
     * image are actually set.
     */
    public enum Type {
        TEXT,
        TEXT_BUTTON,
        IMAGE,
        IMAGE_BUTTON
    }
}
