/*
 * Holds one panel id, with a getter and a setter, beside the shared response fields.
 */
package com.veltemex.eas.android.rest.entity;

public class SetNewPinResponse extends CommonResponse{
    protected int panelId;

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public int getPanelId() {
        return panelId;
    }
}
