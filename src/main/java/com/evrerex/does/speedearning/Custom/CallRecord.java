package com.evrerex.does.speedearning.Custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the call that follows startCallReceiver: recording starts when the phone goes off-hook
 * and stops when it goes idle, which also releases the recorder and unregisters the receiver.
 */
public class CallRecord {
    private final Context context;
    private final String recordFileName, recordDirName;
    private final int audioSource;
    private final boolean showSeed;
    private MediaRecorder recorder;
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && recorder == null) {
                startRecording();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && recorder != null) {
                stopRecording();
            }
        }
    };

    private CallRecord(Builder builder) {
        context = builder.context;
        recordFileName = builder.recordFileName;
        recordDirName = builder.recordDirName;
        audioSource = builder.audioSource;
        showSeed = builder.showSeed;
    }

    public void startCallReceiver() {
        context.registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void startRecording() {
        File dir = new File(Environment.getExternalStorageDirectory(), recordDirName);
        dir.mkdirs();
        // The seed keeps one call's file from overwriting the last one's.
        String name = showSeed ? recordFileName + "_" + System.currentTimeMillis() : recordFileName;
        recorder = new MediaRecorder();
        recorder.setAudioSource(audioSource);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(new File(dir, name + ".amr").getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("CallRecord", "recording could not start", e);
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("CallRecord", "recording could not stop", e);
        }
        recorder.release();
        context.unregisterReceiver(callReceiver);
    }

    public static class Builder {
        private final Context context;
        private String recordFileName, recordDirName;
        private int audioSource;
        private boolean showSeed;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRecordFileName(String recordFileName) {
            this.recordFileName = recordFileName;
            return this;
        }

        public Builder setRecordDirName(String recordDirName) {
            this.recordDirName = recordDirName;
            return this;
        }

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public Builder setShowSeed(boolean showSeed) {
            this.showSeed = showSeed;
            return this;
        }

        public CallRecord build() {
            return new CallRecord(this);
        }
    }
}
