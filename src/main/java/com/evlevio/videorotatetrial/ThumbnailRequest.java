package com.evlevio.videorotatetrial;

/**
 * Pairs a row holder with the MediaStore video id whose thumbnail belongs in it.
 */
class ThumbnailRequest
{
    VideoRowHolder holder;
    Long videoId;
    ThumbnailRequest(VideoRowHolder holder, Long videoId)
    {
        this.holder = holder;
        this.videoId = videoId;
    }
}
