/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread and passes each frame to the
 * native layer under the session id given at construction. start() creates the AudioRecord on its
 * first call, sets the volatile running flag and spawns a thread running run(). run() starts
 * recording, reads 320-byte frames while the flag holds, and stops the recorder once stop() clears
 * the flag.
 */
package com.meltelin.un.tool.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.DebugLog;

public class AudioRecorder implements Runnable{
	
	private int sessionId;
	private final String tag = "AudioRecorder";
	private volatile boolean recording = false;
	private int frameSize = 0;	
	private int bytesRead = 0;
	private byte[] buffer;
	private AudioRecord audioRecord;
	
	public AudioRecorder(UNService service, int sessionId){
		this.sessionId = sessionId;
	}
	
	public void start()
	{
		int audioBufSize = AudioRecord.getMinBufferSize(8000, //sampling rate
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		
		if(audioBufSize == AudioRecord.ERROR_BAD_VALUE)
		{
			DebugLog.log(0, tag, "audioBufSize error");
			return;
		}
		
		// The buffer is raised to at least 640 bytes, which is two 320-byte frames; at 8000
		// samples per second and 2 bytes per sample, each frame covers 20 ms.
		audioBufSize = audioBufSize < 640 ? 640 : audioBufSize;
		// The AudioRecord is created once and reused by later start() calls.
		if(null == audioRecord)
			audioRecord = new AudioRecord(AudioSource.MIC, //audio source, the microphone 
										8000, //sampling rate
										AudioFormat.CHANNEL_IN_MONO, 
										AudioFormat.ENCODING_PCM_16BIT,
										audioBufSize); 
		frameSize = 320;
		buffer = new byte[frameSize]; 
		
		recording = true;
		new Thread(this).start();
	}
	
	public void stop(){
		recording = false;
	}
	
	public void run(){
		
		DebugLog.log(0, tag, "audioRecord startRecording()");
		audioRecord.startRecording();
		
		DebugLog.log(0, tag, "start recording");
		
		while(recording)
		{
			bytesRead = audioRecord.read(buffer, 0, frameSize);
			DebugLog.log(0, tag, " bufferRead is " +bytesRead);
			// A negative error code from read fails this check in the same way as zero, so only
			// real data reaches the native call.
			if(bytesRead > 0) // 0 : read nothing
				UNJni.jni_hdSendAudioData(sessionId, buffer, bytesRead, null, 0, null);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		DebugLog.log(0, tag, "end recording");
		
		// stop() does not release the recorder, so start() can start it again.
		audioRecord.stop();
	}
}
