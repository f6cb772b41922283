// Stand-in for the fw platform: an attachment kept by the service bus file store.
package com.fw.signature.entity;

public class Attachment {

    private final String id;

    private final String fileName;

    private final long size;

    public Attachment(String id, String fileName, long size) {
        this.id = id;
        this.fileName = fileName;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }
}
