/*
 * Models an event history reply as a list of per-area groups and flattens it into one timeline.
 * Each AreaEvent hands out its events after stamping them with its own area number, as a string,
 * and its area name. getAllEvents gathers those events from every group and orders them newest
 * first. Unknown JSON properties are skipped on deserialization, and both toString methods write
 * nested groups in brackets with a comma after each item.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetEventHistoryResponse extends CommonResponse{

    private List<AreaEvent> areas;

    public List<AreaEvent> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaEvent> areas) {
        this.areas = areas;
    }

    /**
     * Returns a fresh list, empty when areas is null; the Event objects in it are the same
     * instances the groups hold, not copies.
     */
    public List<Event> getAllEvents(){
        List<Event> allEvents = new ArrayList<>();
        if(areas != null){
            for(AreaEvent areaEvent : areas){
                allEvents.addAll(areaEvent.getEvents());
            }
            // newest first
            Collections.sort(allEvents, new Comparator<Event>() {
                @Override
                public int compare(final Event object1, final Event object2) {
                    long time1 = object1.getTime();
                    long time2 = object2.getTime();
                    // The arguments are reversed so larger times sort first, e.g. times 100, 300,
                    // 200 become 300, 200, 100; Long.compare avoids the overflow that a
                    // subtraction cast to int could hit, and because the sort is stable, equal
                    // times keep their area order.
                    return Long.compare(time2, time1);
                }
            });
        }
        return allEvents;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("GetEventHistoryResponse{areas=[");
        if(areas != null){
            for(AreaEvent areaEvent : areas){
                sb.append(areaEvent.toString());
                sb.append(",");
            }
        }
        sb.append("\n  ]}");
        return sb.toString();
    }


    public static class AreaEvent extends CommonResponse
    {
        private int areaNo;
        private String areaName;
        private List<Event> events;

        public int getAreaNo() {
            return areaNo;
        }

        public void setAreaNo(int areaNo) {
            this.areaNo = areaNo;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        /**
         * Writes the area number and name into each stored Event on every call, so the events
         * still carry their group after flattening; returns a new list, empty when events is null.
         */
        public List<Event> getEvents() {
            List<Event> list = new ArrayList<>();
            if(events != null){
                for(Event event : events){
                    event.setArea(String.valueOf(areaNo));
                    event.setAreaName(areaName);
                    list.add(event);
                }
            }
            return list;
        }

        public void setEvents(List<Event> events) {
            this.events = events;
        }

        @Override
        public String toString() {
            StringBuilder sb=new StringBuilder();
            sb.append("AreaEvent{areaNo=" + areaNo + ", areaName='" + areaName + "', events=[");
            if(events != null){
                for(Event event : events){
                    sb.append(event.toString());
                    sb.append(",");
                }
            }
            sb.append("\n  ]}");
            return sb.toString();
        }
    }
}
