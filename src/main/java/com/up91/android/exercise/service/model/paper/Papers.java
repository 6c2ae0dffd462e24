/*
 * One page of a JSON paper list: the papers themselves, user status and score entries keyed by
 * paper id, and the total record count. Three int constants name the status values 0, 1 and 2 as
 * undone, doing and finished. curPaperInfos nests another Papers that has no JSON key annotation
 * and is set through its setter.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Papers implements Serializable {

    @JsonProperty("Items")
    private List<Paper> items;

    @JsonProperty("UserStatus")
    private List<UserStatus> userStatus;

    @JsonProperty("UserScores")
    private List<UserScores> userScores;

    //总记录数
    @JsonProperty("TotalCount")
    private int totalCount;

    public List<UserScores> getUserScores() {
        return userScores;
    }

    public void setUserScores(List<UserScores> userScores) {
        this.userScores = userScores;
    }
    
    private Papers curPaperInfos;

    public Papers getCurPaperInfos() {
        return curPaperInfos;
    }

    public void setCurPaperInfos(Papers curPaperInfos) {
        this.curPaperInfos = curPaperInfos;
    }

    /** 试卷状态，未做 */
    public static final int USER_STATE_UNDONE = 0;
    /** 试卷状态，在做 */
    public static final int USER_STATE_DOING = 1;
    /** 试卷状态，已完成 */
    public static final int USER_STATE_FINISH = 2;

    public List<Paper> getItems() {
        return items;
    }

    public void setItems(List<Paper> items) {
        this.items = items;
    }

    
    public List<UserStatus> getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(List<UserStatus> userStatus) {
        this.userStatus = userStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

   

    
    /**
     * Binds the JSON key PaperId to statusId, so getStatusId returns a paper id, while status
     * holds the Status value.
     */
    public static class UserStatus
    {
    	@JsonProperty("PaperId")
    	private int statusId;
        
    	@JsonProperty("Status")	
    	private int status ;
    	public int getStatusId() {
			return statusId;
		}
        
    	public int getStatus() {
			return status;
		}
    }
    /**
     * Declares only getters; its fields are bound to the PaperId and Score keys.
     */
    public static class UserScores
    {
    	@JsonProperty("PaperId")
    	private int paperId;
    	@JsonProperty("Score")
    	private float Score;
    	public int getPaperId() {
			return paperId;
		}
    	public float getScore() 
    	{
			return Score;
		}
    }
   
    
}
