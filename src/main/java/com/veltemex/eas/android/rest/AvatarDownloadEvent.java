package com.veltemex.eas.android.rest;

/**
 * Posted on the event bus once the user's avatar has been downloaded to a local file.
 */
public class AvatarDownloadEvent
{
    /**
     * Null until setAvatarPath is called; nothing here checks the file exists.
     */
    String avatarPath;

    public String getAvatarPath()
    {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath)
    {
        this.avatarPath = avatarPath;
    }
}
