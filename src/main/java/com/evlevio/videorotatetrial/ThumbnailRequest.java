package com.evlevio.videorotatetrial;

/**
 * Pairs a row holder with the MediaStore video id whose thumbnail belongs in it, and the position
 * that the row had when it asked.
 */
class ThumbnailRequest
{
    VideoRowHolder holder;
    Long videoId;
    int position;
    ThumbnailRequest(VideoRowHolder holder, Long videoId)
    {
        this.holder = holder;
        // The row's position when it asks, so a later rebind of the row is told apart.
        this.position = holder.position;
        this.videoId = videoId;
    }
}
