/*
 * Holds the panel list reply, the panels plus the id of the selected one, and converts it to and
 * from JSON with a new Jackson ObjectMapper per call. fromJson and toJsonString swallow their
 * failures, logging them and returning null or an empty string, so callers must check the result.
 * hasMultiplePanel and isValid are size checks on the panel list that treat a null list as empty.
 */
package com.veltemex.eas.android.rest.entity;

import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPanelListResponse extends CommonResponse {
    private static final String TAG = GetPanelListResponse.class.getSimpleName();

    protected int selectedPanelId;
    protected List<CloudPanelInfo> panels;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GetPanelListResponse{selectedPanelId=");
        sb.append(selectedPanelId);
        sb.append(",panels=");
        if(panels!= null){
            for(CloudPanelInfo panelInfo: panels){
                sb.append("\n");
                sb.append(panelInfo.toString());
            }
        }
        sb.append("}");
        return sb.toString();
    }

    public List<CloudPanelInfo> getPanels() {
        return panels;
    }

    public void setPanels(List<CloudPanelInfo> panels) {
        this.panels = panels;
    }

    /**
     * Returns null both for null or empty input and for text Jackson cannot parse; in the parse
     * case the whole input is written to the error log.
     */
    public static GetPanelListResponse fromJson(String json){
        if(TextUtils.isEmpty(json)){
            return null;
        }
        GetPanelListResponse response = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            response = mapper.readValue(json, GetPanelListResponse.class);
        } catch (IOException e) {
            EasLogger.e(TAG, "error parsing panel list data from settings. content = " + json);
        }
        return response;
    }

    /**
     * Jackson serializes through the getters, so isValid, being a boolean is-getter, adds a valid
     * property; ignoreUnknown lets fromJson read that text back without failing.
     */
    public String toJsonString(){
        String result = "";
        ObjectMapper mapper = new ObjectMapper();
        try{
            result = mapper.writeValueAsString(this);
        }catch(JsonProcessingException e){
            EasLogger.w(TAG, "object to json fails. " + e.toString());
        }
        return result;
    }

    public boolean hasMultiplePanel(){
        if((panels != null) && (panels.size() > 1)){
            return true;
        }
        return false;
    }

    public boolean isValid(){
        if((panels == null) || (panels.isEmpty())){
            return false;
        }
        return true;
    }

    public int getSelectedPanelId() {
        return selectedPanelId;
    }

    public void setSelectedPanelId(int selectedPanelId) {
        this.selectedPanelId = selectedPanelId;
    }
}
