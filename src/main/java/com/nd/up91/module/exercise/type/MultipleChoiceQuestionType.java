package com.nd.up91.module.exercise.type;

import java.util.Collections;
import java.util.List;

/**
 * Multiple choice: the single choice view in multi-select mode; the answer is every checked letter
 * in option order.
 */
public class MultipleChoiceQuestionType extends SingleChoiceType {

    @Override
    public String toLetters(List<Integer> itemNos) {
        if (itemNos == null || itemNos.size() <= 0) {
            return "";
        }
        Collections.sort(itemNos);
        StringBuilder letters = new StringBuilder();
        for (Integer itemNo : itemNos) {
            letters.append((char) (itemNo + 65));
        }
        return letters.toString();
    }

    @Override
    protected boolean isSingleMode() {
        return false;
    }
}
