/*
 * Treats a true/false question as a single choice between two fixed option texts, shown without
 * letter prefixes, and converts between a selected index and the option text.
 */
package com.nd.up91.module.exercise.type;

import com.nd.up91.module.exercise.data.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JudgmentQuestionType extends SingleChoiceType {


    private static final String[] options = { "对", "错" };


    @Override
    protected List<String> getOptions(Question question) {
        return Arrays.asList(options);
    }

    @Override
    public String toLetters(List<Integer> indexs) {
        String answer = "";
        if (indexs == null || indexs.size() <= 0) {
            return answer;
        }
        // Only the first index counts; any value outside 0 and 1 gives an empty string.
        int index = indexs.get(0);
        if (index >= 0 && index <= 1) {
            return options[index];
        }
        return answer;
    }

    @Override
    public List<Integer> fromLetters(String letters) {
        List<Integer> answer = new ArrayList<Integer>();
        // Returns an empty list when the text matches neither option, null included.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(letters)) {
                answer.add(i);
            }
        }
        return answer;
    }

    @Override
    protected boolean showAlpha() {
        return false;
    }
}
