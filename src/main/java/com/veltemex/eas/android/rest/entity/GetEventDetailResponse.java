package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/**
 * One event's detail. The event fields (id, type, title, time, deviceName, images, videos) come at
 * the top level of the response, next to success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetEventDetailResponse extends CommonResponse {
    /**
     * Jackson reads Event's properties from the same top-level object, while success still goes to
     * CommonResponse.
     */
    @JsonUnwrapped
    private Event event;

    public Event toEvent() {
        return event;
    }
}
