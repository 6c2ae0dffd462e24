/*
 * Holds OCR question results read from JSON and merges in results from later pictures. mergeResult
 * checks the current first and last questions. Any that still have a null answer slot go into
 * incompleteGroupQ, and incoming questions with the same id fill those slots and are removed
 * before the rest are appended. isSameCart compares only the first and last question ids of two
 * results. genOcrQuestionResultMap indexes questions by id.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcrPicResult implements Serializable {

    @JsonProperty("status")
    private int status;

    @JsonProperty("results")
    private List<OcrQuestionResult> questionResult;

    /**
     * Collects first or last questions that still have unfilled answer slots. It is cleared at the
     * start of each merge.
     */
    private List<OcrQuestionResult> incompleteGroupQ = new ArrayList<OcrQuestionResult>();

    public List<OcrQuestionResult> getQuestionResult() {
        return questionResult;
    }

    public void setQuestionResult(List<OcrQuestionResult> questionResult) {
        this.questionResult = questionResult;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Calls get(0) on the current list, so that list must hold at least one question, and every
     * answer array must be non-null. The incoming result's list is modified in place.
     */
    public void mergeResult(OcrPicResult result) {
        List<OcrQuestionResult> newResultQuestions = result.getQuestionResult();

        // Clearing first keeps questions checked by an earlier merge out of this one.
        incompleteGroupQ.clear();
        OcrQuestionResult firstQuestion = questionResult.get(0);
        if (isFullGroupQueiton(firstQuestion)) {
            incompleteGroupQ.add(firstQuestion);
        }
        // With a single question, first and last are the same object and it is added twice; the
        // second pass finds nothing left to fill, so the result is the same.
        OcrQuestionResult lastQuestion = questionResult.get(questionResult.size() - 1);
        if (isFullGroupQueiton(lastQuestion)) {
            incompleteGroupQ.add(lastQuestion);
        }

        if (!incompleteGroupQ.isEmpty()) {
            mergeSubQuesitonResutl(incompleteGroupQ, newResultQuestions);
        }

        // This runs after the merge, so incoming questions already folded into existing ones are
        // not appended twice.
        questionResult.addAll(newResultQuestions);
    }

    /**
     * For each pair with equal question ids, copies the incoming answer into each slot that is
     * still null. For example, existing {"A", null, null} and incoming {null, "B", "C"} become
     * {"A", "B", "C"}.
     */
    private void mergeSubQuesitonResutl(List<OcrQuestionResult> incompleteQ, List<OcrQuestionResult> nextIncompleteQ) {
        List<OcrQuestionResult> matchedQ = new ArrayList<OcrQuestionResult>();
        for (OcrQuestionResult inCompleteItem : incompleteQ) {
            for (OcrQuestionResult nextInItem : nextIncompleteQ) {
                if (inCompleteItem.getQuestionId() == nextInItem.getQuestionId()) {
                    String[] islandQs = inCompleteItem.getAnswer();
                    String[] nextIslandQs = nextInItem.getAnswer();
                    // If the array lengths differ, no slot is filled, yet the incoming question is
                    // still marked matched and dropped.
                    if (islandQs.length == nextIslandQs.length) {
                        for (int i = 0; i < islandQs.length; i++) {
                            // Slots that already hold an answer keep it; the incoming value only
                            // fills gaps.
                            if (islandQs[i] == null) {
                                islandQs[i] = nextIslandQs[i];
                            }
                        }
                    }
                    matchedQ.add(nextInItem);
                }
            }
        }
        // All matched duplicates are removed, so the later addAll does not append those
        // questions twice.
        if (!matchedQ.isEmpty()) {
            nextIncompleteQ.removeAll(matchedQ);
        }
    }

    /**
     * Returns true when any answer slot is null, meaning the question still has unfilled parts. An
     * empty array returns false.
     */
    private boolean isFullGroupQueiton(OcrQuestionResult question) {
        String[] subQ = question.getAnswer();
        if (subQ.length > 0) {
            for (String item : subQ) {
                if (item == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If two questions share an id, the later one in the list replaces the earlier one in the map.
     */
    public Map<Integer, OcrQuestionResult> genOcrQuestionResultMap() {
        Map<Integer, OcrQuestionResult> ocrResultQuestionMap = new HashMap<>();
        for (OcrQuestionResult ocrResult : questionResult) {
            ocrResultQuestionMap.put(ocrResult.getQuestionId(), ocrResult);
        }

        return ocrResultQuestionMap;
    }

    /**
     * Returns true only when the new result's first and last question ids equal this result's;
     * middle questions are not compared. A null new result, or one with a null or empty list,
     * gives false.
     */
    public boolean isSameCart(OcrPicResult newResult) {
        if (newResult == null) {
            return false;
        }
        List<OcrQuestionResult> newResultQuestions = newResult.getQuestionResult();
        if (newResultQuestions != null && !newResultQuestions.isEmpty()) {
            OcrQuestionResult startInNew = newResultQuestions.get(0);
            OcrQuestionResult endInNew = newResultQuestions.get(newResultQuestions.size() - 1);
            // This result's own list must be non-empty here, because get(0) is called on it.
            int currentFirstQuestionId = questionResult.get(0).getQuestionId();
            int currentLastQuestionId = questionResult.get(questionResult.size() - 1).getQuestionId();
            return startInNew.getQuestionId() == currentFirstQuestionId && endInNew.getQuestionId() == currentLastQuestionId;
        } else {
            return false;
        }
    }
}
