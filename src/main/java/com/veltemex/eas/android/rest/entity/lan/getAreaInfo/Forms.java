/*
 * Wraps a single AreaForm that Jackson reads from the JSON key areaform and skips unknown sibling
 * keys. toString nests the AreaForm's own output, or prints areaform=null when the key is absent.
 */
package com.veltemex.eas.android.rest.entity.lan.getAreaInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Forms {

    private AreaForm areaform;

    public Forms() {
    }

    public AreaForm getAreaform() {
        return areaform;
    }

    public void setAreaform(AreaForm areaform) {
        this.areaform = areaform;
    }

    @Override
    public String toString() {
        return "Forms{" +
                "areaform=" + areaform +
                '}';
    }
}
