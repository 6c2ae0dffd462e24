/*
 * Runs the ping command built by PingInfo.toCmd as a child process and returns its standard output
 * line by line.
 */
package com.nd.sdp.plutodiagnose.impl;

import com.nd.sdp.plutodiagnose.bean.PingInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlutoNetworkPing {

    private final int _sendCount;

    public PlutoNetworkPing(int sendCount) {
        _sendCount = sendCount;
    }

    /**
     * Reads stdout until the process closes it, then waits for exit; on IOException or
     * InterruptedException it returns the lines read so far, possibly none. Standard error is not
     * read.
     */
    public List<String> execPing(PingInfo pingInfo) {
        List<String> result = new ArrayList<>();

        String pingStr = pingInfo.toCmd();

        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            process = Runtime.getRuntime().exec(pingStr);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String lineStr;
            while ((lineStr = bufferedReader.readLine()) != null) {
                result.add(lineStr);
            }

            bufferedReader.close();
            process.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignore) {

                }
            }

            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignore) {

                }
            }
        }

        return result;

    }
}
