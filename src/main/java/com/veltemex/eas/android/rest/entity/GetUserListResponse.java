/*
 * Models a user list reply grouped by area, with each AreasUserList holding an area number, a name
 * and its User list. Unknown JSON properties are ignored at the top level, and the outer toString
 * prints each group followed by a comma inside a bracketed block.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserListResponse extends CommonResponse
{
    List<AreasUserList> areas;

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<AreasUserList> getAreas() {
        return areas;
    }

    public void setAreas(List<AreasUserList> areas) {
        this.areas = areas;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GetUserListResponse: {\n  areas:[");
        if(areas != null){
            for(AreasUserList area : areas){
                sb.append(area.toString());
                sb.append(",");
            }
        }
        sb.append("\n  ]}");
        return sb.toString();
    }

    public static class AreasUserList extends CommonResponse
    {
        private int areaNo;
        private String areaName;
        private List<User> users;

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

        public List<User> getUsers() {
            return users;
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        @Override
        public String toString()
        {
            // Users are printed through the list's own toString, so the format of each User comes
            // from there, and a null list shows as null.
            return "AreasUserList" +
                    "{areaNo=" + areaNo +
                    ", areaName='" + areaName + '\'' +
                    ", users=" + users +
                    '}';
        }

    }


}
