package com.galravio.bysk.entity;

import java.util.List;

/**
 * The devRecordQuery reply, filled by Gson: the recordings found (times in milliseconds).
 */
public class BackFile {
    public List<ListFile> listFile;

    public static class ListFile {
        public int channel;
        public long begintime;
        public long endtime;
        public String fileName;
    }
}
