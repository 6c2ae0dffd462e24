/*
 * startTraceRoute raises the TTL from 1 and runs one system ping per value through ping. It turns
 * each output into a tab-separated line holding the hop number, the hop address and, when present,
 * the reply time. ping starts an external process, reads its whole standard output, waits for it
 * to end and always destroys it.
 */
package com.nd.sdp.plutodiagnose.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Trace route with the system ping: one ping per hop with a growing TTL; each hop's answer
 * ("From x.x.x.x" time exceeded, or the target's reply) gives one line, until the target answers
 * or MAX_HOPS is reached.
 */
public class PlutoNetworkTraceRoute extends AbsNetworkTraceRouter {
    /**
     * Bounds the loop, so a target that never answers yields at most 30 lines.
     */
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
    /**
     * From "time=12.3 ms" this captures "12.3 ms", with the space before ms optional.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+ ?ms)");

    @Override
    public List<String> startTraceRoute(String host, String apmUrl) {
        List<String> result = new ArrayList<>();
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String output = ping(host, ttl);
            // null means the process could not be run or read. That hop is written as "ttl\t*" and
            // the trace stops there.
            if (output == null) {
                result.add(ttl + "\t*");
                break;
            }
            Matcher from = FROM.matcher(output);
            Matcher time = TIME.matcher(output);
            // Output with no From match still adds a line, as "ttl\t*", and the loop goes on to
            // the next TTL.
            String hop = from.find() ? from.group(1) : "*";
            String line = ttl + "\t" + hop + (time.find() ? "\t" + time.group(1) : "");
            result.add(line);
            // The first output containing time= is taken as the target's reply and ends the trace.
            if (output.contains("time=")) {
                break;
            }
        }
        return result;
    }

    private static String ping(String host, int ttl) {
        Process process = null;
        try {
            // -c 1 sends one packet, -W 2 waits up to 2 seconds for it, and -t sets the packet's
            // TTL.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "2", "-t", String.valueOf(ttl), host});
            StringBuilder sb = new StringBuilder();
            // Reads to end of stream before waitFor, so the child cannot block on a full output
            // pipe.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            process.waitFor();
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs in finally, so the process is killed on the exception path too.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
