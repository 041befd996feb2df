/*
 * Holds a list of panels as integers, with unknown JSON properties ignored; toString prints the
 * list through its own toString, or null when it is unset.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryPanelsByUserResponse extends CommonResponse {
    private static final String TAG = QueryPanelsByUserResponse.class.getSimpleName();

    protected List<Integer> panels;


    @Override
    public String toString() {
        return "QueryPanelsByUserResponse{panels="+panels+"}";
    }

    public List<Integer> getPanels() {
        return panels;
    }

    public void setPanels(List<Integer> panels) {
        this.panels = panels;
    }
}
