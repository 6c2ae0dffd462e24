/*
 * Probes the microphone by opening a 44.1 kHz mono 16-bit recorder at the minimum buffer size,
 * starting it and reading one buffer. It returns true only when every step succeeds and the read
 * yields bytes. Whenever the recorder was created, the finally block releases it, including on
 * early returns.
 */
package com.nd.hy.android.hermes.assist.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Whether the microphone can record: opens a short recording and reads from it once.
 */
public class AudioRecordUtils {

    private static final int SAMPLE_RATE = 44100;

    public static boolean getRecordEnable() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the device rejects this format.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A busy or denied microphone can leave the recorder uninitialized instead of
            // throwing, and calling startRecording on it would throw.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            // read returns the number of bytes read, or a negative error code; zero or less counts
            // as unusable.
            return record.read(buffer, 0, bufferSize) > 0;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
