/*
 * Reuses its parent's arm mode reply shape and adds a toString that lists each AreaMode on its own
 * line and a clone whose areas list is separate from the original's.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetArmModeResponse extends GetArmModeResponse implements Cloneable{
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(areas != null) {
            for (AreaMode areaMode : areas) {
                sb.append("\n");
                sb.append(areaMode.toString());
            }
        }
        return "SetArmModeResponse{success=" + success +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", online='" + online + "39, areas='" +sb.toString()+"'}";
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            SetArmModeResponse cloneObj = (SetArmModeResponse)super.clone();
            cloneObj.setSuccess(isSuccess());
            cloneObj.setErrorCode(getErrorCode());
            cloneObj.setErrorMessage(getErrorMessage());
            cloneObj.setOnline(getOnline());
            // Replaces the shared list with a shallow ArrayList clone, so adding or removing areas
            // on the copy leaves the original alone, though both still share the same AreaMode
            // objects; getAreas must return a non-null ArrayList here.
            cloneObj.setAreas((ArrayList<AreaMode>)getAreas().clone());

            return cloneObj;

        }catch (CloneNotSupportedException e){
            // A CloneNotSupportedException from the parent is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
