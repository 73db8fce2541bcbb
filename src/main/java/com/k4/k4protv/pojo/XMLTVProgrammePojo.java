package com.k4.k4protv.pojo;

/**
 * One programme of the guide (a row of the EPG table). start and stop are XMLTV times
 * ("yyyyMMddHHmmss +0000", read with Common.epgTimeConverter); channel is the EPG channel id.
 * liveName, liveStreamID and liveCategoryId are those of the live channel it belongs to, filled
 * when it is read with its channel.
 */
public class XMLTVProgrammePojo {
    private String channel;
    /**
     * Raw XMLTV text: yyyyMMddHHmmss, then the offset. Comparing two such strings orders them by
     * time only when their offsets are equal, so convert them first.
     */
    private String start;
    private String stop;
    private String title;
    private String desc;
    /**
     * These three stay null when the programme is read without its channel.
     */
    private String liveName;
    private String liveStreamID;
    private String liveCategoryId;

    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getStop() { return stop; }
    public void setStop(String stop) { this.stop = stop; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLiveName() { return liveName; }
    public void setLiveName(String liveName) { this.liveName = liveName; }
    public String getLiveStreamID() { return liveStreamID; }
    public void setLiveStreamID(String liveStreamID) { this.liveStreamID = liveStreamID; }
    public String getLiveCategoryId() { return liveCategoryId; }
    public void setLiveCategoryId(String liveCategoryId) { this.liveCategoryId = liveCategoryId; }
}
