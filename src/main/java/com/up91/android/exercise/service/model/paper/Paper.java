/*
 * Models one paper: JSON-bound metadata such as title, bank, year, counts, score and time limit,
 * plus a list of PaperPart sections that each carry their own question ids. genQuestionIds
 * flattens the parts' ids into questionIds. hasPaperDetail and hasBuild test that list and the
 * answer serial for null to tell how far a paper has been prepared. The answer serial records
 * per-question results, and generateExerciseStatus combines it with questionIds into totals of
 * all, done and right questions. copyStatus moves mode, status and serial from another Paper onto
 * this one.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.up91.android.exercise.service.model.ExerciseStatus;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试卷信息类，包括试卷的基本信息、试卷各个Part的信息和答卷编码
 *
 */
public class Paper implements Serializable{

    /**
     * 上次做题的类型
     */
    private ExerciseType lastExerciseType;

    /**
     * Bound to the JSON key Id; the int constructors also set it.
     */
    @JsonProperty("Id")
    private int paperId;
    @JsonProperty("Title")
    private String title;

    @JsonProperty("DownloadUrl")
    private String downloadUrl;

    @JsonProperty("BankId")
    private int bankId;
    @JsonProperty("Year")
    private int year;
    @JsonProperty("AreaIds")
    private List<Integer> areaIds;
    @JsonProperty("QuestionCount")               //题目数量
    private int quizCount;
    @JsonProperty("SubQuestionCount")
    private int subQuizCount;
    @JsonProperty("TotalScore")
    private float totalScore;
    @JsonProperty("CompletionSeconds")
    private int completionSeconds;
    @JsonProperty("CreateTime")
    private String createTime;
    /**
     * Null until genQuestionIds or setQuestionIds runs; hasPaperDetail and hasBuild treat null as
     * detail not loaded.
     */
    private List<Integer> questionIds;              //题目ID列表

    @JsonProperty("PaperPart")
    private List<PaperPart> paperPart;              //试卷的分段信息

    private String paperPartsCache;

    /**
     * May stay null; getAnswerSerial(true) creates an empty one on demand, and copyStatus can make
     * two papers share one instance.
     */
    private PaperAnswerSerial answerSerial;         //答卷编码

    /**
     * Left null by the no-arg constructor; the two-arg constructor defaults it to EXERCISE.
     */
    private PaperMode paperMode;

    /**
     * Zero counts as the first answer in isFirstAnswer.
     */
    private int paperStatus;

    private int courseId;

    private boolean isDonwloadCompleted;

    @JsonProperty("AnswerSheetCn")
    private int answerSheetCn;

    //状态
    @JsonProperty("UserStatus")
    private int userStatus;

    /**
     * 用户分数
     */
    private float userScore;
    @JsonProperty("JoinedCount")
    private int joinCount;
    @JsonProperty("QuestionScores")
    private List<QuestionScore> questionScoreList;

    @JsonProperty("Version")
    private int version;

    public ExerciseType getLastExerciseType() {
        return lastExerciseType;
    }

    public void setLastExerciseType(ExerciseType lastExerciseType) {
        this.lastExerciseType = lastExerciseType;
    }

    public List<QuestionScore> getQuestionScoreList() {
        return questionScoreList;
    }

    public void setQuestionScoreList(List<QuestionScore> questionScoreList) {
        this.questionScoreList = questionScoreList;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public float getUserScore() {
        return userScore;
    }

    public void setUserScore(float userScore) {
        this.userScore = userScore;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Jackson needs a no-arg constructor to build a Paper from JSON, since the other constructors
     * carry no creator annotation.
     */
    public Paper(){
    	
    }

	/**
	 * Same as the three-arg form with PaperMode.EXERCISE.
	 */
	public Paper(int paperId, int paperStatus) 
	{
		
		this.paperId = paperId;
		this.paperMode = PaperMode.EXERCISE;
		this.paperStatus = paperStatus;
	}
	public Paper(int paperId, int paperStatus, PaperMode paperMode) {
		this.paperId = paperId;
		this.paperMode = paperMode;
		this.paperStatus = paperStatus;
	}
	
	/**
	 * Copies references, not contents: after the call both papers hold the same PaperAnswerSerial,
	 * so answers added through one show in the other. Returns this so the call can be chained.
	 */
	public Paper copyStatus(Paper paper)
	{
		paperMode = paper.paperMode;
		paperStatus = paper.paperStatus;
		answerSerial = paper.answerSerial;
		return this;
	}
	/**
	 * True only once question ids exist and an answer serial is set; these are the two values
	 * generateExerciseStatus reads, so check this before calling it.
	 */
	public boolean hasBuild()
	{
		return getQuestionIds()!=null && answerSerial != null;
	}
	/**
	 * Only paperStatus 0 counts; any other value, negative included, is not a first answer.
	 */
	public boolean isFirstAnswer()
	{
		return paperStatus==0; 
	}
	public int getPaperStatus() {
		return paperStatus;
	}

	public void setPaperStatus(int paperStatus) {
		this.paperStatus = paperStatus;
	}

	public void setPaperMode(PaperMode paperMode) {
        this.paperMode = paperMode;
    }

    

    public PaperMode getPaperMode() {
		return paperMode;
	}

	/**
     * @return 是否有paper的具体信息
     */
    public boolean hasPaperDetail(){
        return questionIds != null;
    }

    /**
     * @return questionIds，未加载试卷详情时为null
     */
    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    /**
     * Concatenates each part's ids in part order, keeping duplicates, and replaces questionIds
     * with a new list; parts [1, 2] and [3] give [1, 2, 3]. paperPart and every part's id list
     * must be non-null, and an empty part list gives an empty list.
     */
    public void genQuestionIds(){
        List<Integer> quizIds = new ArrayList<Integer>();
        for (PaperPart part: paperPart){
            quizIds.addAll(part.getPartQuizIds());
        }
        questionIds = quizIds;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public List<Integer> getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(List<Integer> areaIds) {
        this.areaIds = areaIds;
    }

    public int getQuizCount() {
        return quizCount;
    }

    public void setQuizCount(int quizCount) {
        this.quizCount = quizCount;
    }

    public int getSubQuizCount() {
        return subQuizCount;
    }

    public void setSubQuizCount(int subQuizCount) {
        this.subQuizCount = subQuizCount;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public int getCompletionSeconds() {
        return completionSeconds;
    }

    public void setCompletionSeconds(int completionSeconds) {
        this.completionSeconds = completionSeconds;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<PaperPart> getPaperPart() {
        return paperPart;
    }

    public void setPaperPart(List<PaperPart> paperPart) {
        this.paperPart = paperPart;
    }

    public String getPaperPartsCache() {
        return paperPartsCache;
    }

    public void setPaperPartsCache(String paperPartsCache) {
        this.paperPartsCache = paperPartsCache;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    /**
     * May return null; getAnswerSerial(true) creates one when missing.
     */
    public PaperAnswerSerial getAnswerSerial() {
        return answerSerial;
    }
    /**
     * With isNew true a missing serial is created empty from a null list, so the result is never
     * null; with false this acts as the plain getter and may return null.
     */
    public PaperAnswerSerial getAnswerSerial(boolean isNew)
    {
    	if(answerSerial==null && isNew)
    		answerSerial = new PaperAnswerSerial(null);
    	return answerSerial;
    }
    public void setAnswerSerial(PaperAnswerSerial answerSerial) {
        this.answerSerial = answerSerial;
    }

    /**
     * @return status
     */
	public ExerciseStatus generateExerciseStatus() {
        // Needs hasBuild() to be true. Total is the number of question ids, done the number of
        // questions with any recorded state, right those recorded RIGHT; for example 20 ids with 8
        // recorded states, 5 of them RIGHT, give 20, 8 and 5.
        List<Integer> quizIds = getQuestionIds();
        ExerciseStatus status = new ExerciseStatus();
        status.setTotal(quizIds.size());
        status.setDone(answerSerial.getDoneCount());
        status.setRight(answerSerial.computeRightCount());
        return status;
    }

    /**
     * One section of a paper read from JSON, with its own title, summary, counts, time and score;
     * its QuestionIds list is what genQuestionIds joins into the paper-wide list.
     */
    public static class PaperPart implements Serializable {
        @JsonProperty("Title")
        private String partTitle;
        @JsonProperty("Summary")
        private String partSummary;
        @JsonProperty("QuestionCount") //试卷问题数量
        private int partQuizCount;
        @JsonProperty("SubQuestionCount")
        private int partSubQuizCount;
        @JsonProperty("CompletionSeconds")
        private int partcompletionSeconds;
        @JsonProperty("TotalScore")
        private float partTotalScore;
        @JsonProperty("QuestionIds")
        private List<Integer> partQuizIds;


        public String getPartTitle() {
            return partTitle;
        }

        public void setPartTitle(String partTitle) {
            this.partTitle = partTitle;
        }

        public String getPartSummary() {
            return partSummary;
        }

        public void setPartSummary(String partSummary) {
            this.partSummary = partSummary;
        }

        public int getPartQuizCount() {
            return partQuizCount;
        }

        public void setPartQuizCount(int partQuizCount) {
            this.partQuizCount = partQuizCount;
        }

        public int getPartSubQuizCount() {
            return partSubQuizCount;
        }

        public void setPartSubQuizCount(int partSubQuizCount) {
            this.partSubQuizCount = partSubQuizCount;
        }

        public int getPartcompletionSeconds() {
            return partcompletionSeconds;
        }

        public void setPartcompletionSeconds(int partcompletionSeconds) {
            this.partcompletionSeconds = partcompletionSeconds;
        }

        public float getPartTotalScore() {
            return partTotalScore;
        }

        public void setPartTotalScore(float partTotalScore) {
            this.partTotalScore = partTotalScore;
        }

        public List<Integer> getPartQuizIds() {
            return partQuizIds;
        }

        public void setPartQuizIds(List<Integer> partQuizIds) {
            this.partQuizIds = partQuizIds;
        }


    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public boolean isDonwloadCompleted() {
        return isDonwloadCompleted;
    }

    public void setDonwloadCompleted(boolean isDonwloadCompleted) {
        this.isDonwloadCompleted = isDonwloadCompleted;
    }

    public int getAnswerSheetCn() {
        return answerSheetCn;
    }

    public void setAnswerSheetCn(int answerSheetCn) {
        this.answerSheetCn = answerSheetCn;
    }
}
