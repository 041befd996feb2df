/*
 * Holds a fault reply: a header text, a numeric fault id and a list of FaultInfoItem sub entries,
 * on top of the inherited success, error code and error message fields, which its toString also
 * prints.
 */
package com.veltemex.eas.android.rest.entity;

import java.util.List;

public class GetFaultInfoResponse extends CommonResponse{
    String header;
    int faultId;
    List<FaultInfoItem> subHeaderList;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getFaultId() {
        return faultId;
    }

    public void setFaultId(int faultId) {
        this.faultId = faultId;
    }

    public List<FaultInfoItem> getSubHeaderList() {
        return subHeaderList;
    }

    public void setSubHeaderList(List<FaultInfoItem> subHeaderList) {
        this.subHeaderList = subHeaderList;
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder();
        sb.append("GetFaultInfoResponse{header='" + header + "', faultId=" + faultId + ", success=" + success + ", errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'" +
                ",subHeaderList={");
        // Each item goes on its own line followed by a comma; a missing list prints as the word
        // null, while an empty list prints nothing between the braces.
        if(subHeaderList != null){
            for(FaultInfoItem item: subHeaderList){
                sb.append("\n");
                sb.append(item.toString());
                sb.append(",");
            }
        }else{
            sb.append("null");
        }
        sb.append("}}");
        return sb.toString();
    }
}
