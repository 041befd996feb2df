/*
 * Declares two callbacks, each given a CloudPanelInfo: one for deleting an item and one for a
 * click on it.
 */
package com.veltemex.eas.android.activity;

import com.veltemex.eas.android.rest.entity.CloudPanelInfo;

public interface PanelCardViewInterface {
    void deleteItem(CloudPanelInfo secPanel);
    void onclickAdapter(CloudPanelInfo secPanel);
}
