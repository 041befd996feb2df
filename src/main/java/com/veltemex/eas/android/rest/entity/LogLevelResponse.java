/*
 * Holds a log level reply: success, error code and message as its own public fields, since it does
 * not extend CommonResponse, plus a map from names to integer levels.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogLevelResponse  {
    public boolean success;
    public int errorCode;
    public String errorMessage;

    public Map<String, Integer> logLevel;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() { return errorMessage;}

    public Map<String, Integer> getLogLevel() {
        return logLevel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LogLevelResponse{success=");
        sb.append(success);
        sb.append(", errorCode='");
        sb.append(errorCode);
        sb.append("', errorMessage='");
        sb.append(errorMessage);
        sb.append("'");
        // The map section is left out entirely when logLevel is null; the first flag joins entries
        // with a comma and a space, in the map's own iteration order, e.g. {a=1, b=2}.
        if(logLevel != null){
            sb.append(", logLevel={");
            boolean first = true;
            for (Map.Entry<String, Integer> entry : logLevel.entrySet()) {
                if(first){
                    first =false;
                }else{
                    sb.append(", ");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            sb.append("}");
        }
        sb.append("}");
        return sb.toString();
    }
}
