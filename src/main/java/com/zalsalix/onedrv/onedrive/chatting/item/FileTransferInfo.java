package com.zalsalix.onedrv.onedrive.chatting.item;

public class FileTransferInfo {
    private String fileId = "";
    private String filePath = "";
    private boolean enabled = false;
    private int type = 0;
    private String remotePath = "";
    private String localPath = "";
    private boolean synced = false;
    private String displayName = "";
    private String fileName = "";
    private String mimeType = "";
    private String checksum = "";
    private String parentId = "";
    private String label = "";
    private String tag = "";
    private String ownerName = "";
    private String remoteUrl = "";
    private long createdTime = 0;
    private long modifiedTime = 0;
    private long fileSize = 0;
    private boolean deleted = false;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public int getType() {
        return this.type;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileTransferInfo(){

    }

    public String getParentId() {
        return this.parentId;
    }

    public FileTransferInfo(String file_id, String file_path, boolean enabled, int type, String remote_path, String local_path, boolean synced, String display_name, String file_name, String mime_type, String check_sum, String parent_id, String owner_name, String remote_url, long created_time, long modified_time, long file_size, boolean deleted) {
        this.fileId = file_id;
        this.filePath = file_path;
        this.enabled = enabled;
        this.type = type;
        this.remotePath = remote_path;
        this.localPath = local_path;
        this.synced = synced;
        this.displayName = display_name;
        this.fileName = file_name;
        this.mimeType = mime_type;
        this.checksum = check_sum;
        this.parentId = parent_id;
        this.ownerName = owner_name;
        this.remoteUrl = remote_url;
        this.createdTime = created_time;
        this.modifiedTime = modified_time;
        this.fileSize = file_size;
        this.deleted = deleted;
    }
}
