/*
 * Jackson binds only the forms object of the areaGet answer, ignoring other properties, so forms
 * stays null when the answer lacks it.
 */
package com.veltemex.eas.android.rest.entity.lan.getAreaInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the panel's areaGet action: the "forms" object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAreaInfo {

    private Forms forms;

    public GetAreaInfo() {
    }

    public Forms getForms() {
        return forms;
    }

    @Override
    public String toString() {
        return "GetAreaInfo{" +
                "forms=" + forms +
                '}';
    }
}
