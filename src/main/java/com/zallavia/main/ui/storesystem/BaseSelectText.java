package com.zallavia.main.ui.storesystem;

import java.io.Serializable;

/**
 * One option of a select point of the KC541 cabinet: the text shown and the value written.
 */
public class BaseSelectText implements Serializable {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
