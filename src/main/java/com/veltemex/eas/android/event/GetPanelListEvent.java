/*
 * Holds one GetPanelListResponse in a mutable field that is read and replaced only through its
 * getter and setter.
 */
package com.veltemex.eas.android.event;

import com.veltemex.eas.android.rest.entity.GetPanelListResponse;

public class GetPanelListEvent
{
    GetPanelListResponse data;

    public GetPanelListResponse getData()
    {
        return data;
    }

    public void setData(GetPanelListResponse data)
    {
        this.data = data;
    }
}
