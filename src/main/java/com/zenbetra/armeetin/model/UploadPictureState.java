/*
 * Tracks one picture upload. The id and local file path are given at construction, while the
 * outcome is filled in later through setters.
 */
package com.zenbetra.armeetin.model;

public class UploadPictureState {
    private String uploadId;
    private String uploadFilePath;
    /**
     * Stays false until setIsSuccess is called; pictureUrl likewise stays null until setPictureUrl
     * stores the result.
     */
    private boolean isSuccess = false;
    private String pictureUrl;

    public UploadPictureState(String uploadId, String uploadFilePath) {
        this.uploadId = uploadId;
        this.uploadFilePath = uploadFilePath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
