/*
 * Holds one request message, with its text, date, file, thumbnail and sender details. It also
 * carries per-message download progress: a ProgressBar reference, file size, progress and a
 * DownloadState. Plain fields use ordinary accessors. The progress, bar and state fields are
 * volatile, so a value written on one thread is visible when read on another.
 */
package com.jalrerex.jhatpat.Bean;

import android.widget.ProgressBar;

public class GetRequestMessage {
    String message;
    String date;
    String file;
    String sh_id;

    String file_type;
    String msg_read;
    String customer_name;
    String image_path;
    String m_id;

    public void setMessage(String message){
        this.message=message;
    }
    public String getMessage(){
        return message;
    }
    public void setDate(String date){
        this.date=date;
    }
    public String getDate(){
        return date;
    }
    public void setFile(String file){
        this.file=file;
    }
    public String getFile(){
        return file;
    }
    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
    public String getSh_id(){
        return sh_id;
    }
    public void setFile_type(String file_type){
        this.file_type=file_type;
    }
    public String getFile_type(){
        return file_type;
    }
    public void setMsg_read(String msg_read){
        this.msg_read=msg_read;
    }
    public String getMsg_read(){
        return msg_read;
    }
    public void setCustomer_name(String customer_name){
        this.customer_name=customer_name;
    }
    public String getCustomer_name(){
        return customer_name;
    }
    public void setImage_path(String image_path){
        this.image_path=image_path;
    }
    public String getImage_path(){
        return image_path;
    }
    public void setCustomer_id(String customer_id ){
        this.customer_id=customer_id;
    }
    public String getCustomer_id(){
        return customer_id;
    }

    String customer_id;
    public void setM_id(String m_id){
        this.m_id=m_id;
    }
    public String getM_id(){
        return m_id;
    }
    String sh_r_id;
    public void setSh_r_id(String sh_r_id){
        this.sh_r_id=sh_r_id;
    }
    public String getSh_r_id(){
        return sh_r_id;
    }

    /**
     * An int, so it reads 0 until setSend_user_type is called.
     */
    int send_user_type;
    public void setSend_user_type(int send_user_type){
        this.send_user_type=send_user_type;
    }
    public int getSend_user_type(){
        return send_user_type;
    }
    String filename;
    public void setFilename(String filename){
        this.filename=filename;
    }
    public String getFilename(){
        return filename;
    }

    String thumbnail;
    public void setThumbnail(String thumbnail){
        this.thumbnail=thumbnail;
    }
    public String getThumbnail(){
        return thumbnail;
    }


    /**
     * Holds a reference to a view. volatile makes a new bar assigned on one thread visible to
     * other threads.
     */
    private volatile ProgressBar mProgressBar;

    /**
     * Unlike mProgress, this field is not volatile, so a write on one thread is not guaranteed to
     * be seen at once by another.
     */
    private Integer mFileSize;
    /**
     * A boxed Integer that is null until set. Unboxing getmProgress() into an int before any set
     * throws NullPointerException.
     */
    private volatile Integer mProgress;
    /**
     * Every message starts as NOT_STARTED. Nothing in this class moves the state on; callers call
     * setmDownloadState.
     */
    private volatile DownloadState mDownloadState = GetRequestMessage.DownloadState.NOT_STARTED;

    public void setmDownloadState(DownloadState mDownloadState){
        this.mDownloadState=mDownloadState;
    }
    public DownloadState getmDownloadState(){
        return mDownloadState;
    }

    public void setmFileSize(Integer mFileSize){
        this.mFileSize=mFileSize;
    }
    public Integer getmFileSize(){
        return mFileSize;
    }
    public void setmProgress(Integer mProgress){
        this.mProgress=mProgress;
    }
    public Integer getmProgress(){
        return mProgress;
    }
    public void setmProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar=mProgressBar;
    }
    public  ProgressBar getmProgressBar(){
        return mProgressBar;
    }

    /**
     * Declared in the order NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE, so ordinal() goes 0 to 3
     * in that order.
     */
    public static enum DownloadState{
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }
}
