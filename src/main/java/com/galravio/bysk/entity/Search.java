package com.galravio.bysk.entity;

/**
 * A recording search: day "yyyy-MM-dd", start and end "HH:mm", and the channel.
 */
public class Search {
    public Data data;

    public static class Data {
        public int ChannelSelection;
        public String time;
        public String startTime;
        public String endTime;
    }
}
