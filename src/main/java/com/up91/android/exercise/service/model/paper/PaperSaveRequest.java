/*
 * Carries a paper save: paper id, isBegin and isCommit flags, a platCode string and the user's
 * answers as RequestAnswer items. Only getters are declared, so each field keeps its default of
 * false, 0 or null unless set by reflection.
 */
package com.up91.android.exercise.service.model.paper;

import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.List;

public class PaperSaveRequest implements Serializable{

	private boolean isBegin;
	private boolean isCommit;
	private int paperId;
	private String platCode;
	private List<RequestAnswer> userAnswers;

	
	public int getPaperId() {
		return paperId;
	}
	public boolean isCommit() {
		return isCommit;
	}
	public boolean isBegin() {
		return isBegin;
	}
	public List<RequestAnswer> getUserAnswers() {
		return userAnswers;
	}
	public String getPlatCode() {
		return platCode;
	}
    
}
