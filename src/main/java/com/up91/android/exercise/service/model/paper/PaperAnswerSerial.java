/*
 * Tracks the answer state of each question in a paper in a map keyed by question id. The
 * constructor decodes a list where a positive id marks a right answer and a negative id a wrong
 * one; later calls add states, clear them, and count answered or right questions.
 */
package com.up91.android.exercise.service.model.paper;

import com.up91.android.exercise.service.model.AnswerState;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答卷编码，正数表示做对的题目，负数表示做错的题目
 */
public class PaperAnswerSerial implements Serializable{

	private Map<Integer, AnswerState> stateMap;
	
	public PaperAnswerSerial(List<Integer> errors)
	{
		stateMap = new HashMap<Integer, AnswerState>();
		if(errors==null)
			return;
		
		AnswerState state = null;
		int value = 0;
		int len = errors.size();
		// Walks the list backwards, so for a duplicate id the earliest entry wins: [5, -5] stores
		// WRONG first, then RIGHT overwrites it.
		while(--len>=0)
		{
			value = errors.get(len);
			if(value<0)
			{
				value = -value;
				state = AnswerState.WRONG;
			}
			else
				state = AnswerState.RIGHT;
			stateMap.put(value, state);
		}
	}
	
	/**
	 * 根据试题ID获取该试题的答题状态，未做时返回NONE
	 * @param quizId
	 */
	public AnswerState getAnswerState(int quizId)
	{
		if(stateMap.containsKey(quizId))
			return stateMap.get(quizId);
		else
			return AnswerState.NONE;
	}
     /**
     *清除所有答题状态
    */
	public void clearAnswerState()
	{
		stateMap.clear();
	}
	
	 /** 获取做过的题目数
	*/
	public int getDoneCount()
	{
		return stateMap.size();
	}
	
	public void addAnswerState(int quizId, AnswerState state)
	{
		stateMap.put(quizId, state);
	}
	public int computeRightCount()
	{
		int rightCount = 0;
		for(int quizId:stateMap.keySet())
			if(stateMap.get(quizId) == AnswerState.RIGHT)
				rightCount++;
		return rightCount;
	}
}
