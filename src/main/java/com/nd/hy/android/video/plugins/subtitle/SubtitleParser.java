/*
 * Turns SRT text into cues in one pass: a line with a timing arrow opens a cue, the non-blank
 * lines after it become its text joined by newlines, and a blank line or the end of input closes
 * it. Index lines are skipped because no cue is open when they appear.
 */
package com.nd.hy.android.video.plugins.subtitle;

import com.nd.hy.android.video.plugins.subtitle.model.SubtitleCue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SRT subtitle text into cues (times in ms).
 */
public final class SubtitleParser {

    /**
     * Hours take any number of digits, minutes and seconds two each, and the fraction one to three
     * after a comma or a dot; find() lets text surround the match.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    private SubtitleParser() {
    }

    public static List<SubtitleCue> parseSrt(String text) {
        List<SubtitleCue> cues = new ArrayList<>();
        if (text == null) {
            return cues;
        }
        // A byte-order mark is removed, and both \n and \r\n line ends split lines.
        String[] lines = text.replace("\uFEFF", "").split("\r?\n");
        SubtitleCue cue = null;
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            Matcher m = TIMING.matcher(line);
            if (m.find()) {
                cue = new SubtitleCue();
                cue.setStartTime(millis(m, 1));
                cue.setEndTime(millis(m, 5));
                body.setLength(0);
            } else if (line.trim().isEmpty()) {
                if (cue != null) {
                    cue.setText(body.toString());
                    cues.add(cue);
                    cue = null;
                }
            } else if (cue != null) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(line.trim());
            }
        }
        if (cue != null) {
            cue.setText(body.toString());
            cues.add(cue);
        }
        return cues;
    }

    private static int millis(Matcher m, int group) {
        // The fraction is padded on the right, so "5" means 500 ms and "05" means 50 ms.
        String ms = m.group(group + 3);
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        // Example: 01:02:03,5 gives ((1*60+2)*60+3)*1000+500 = 3723500 ms.
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(ms);
    }
}
