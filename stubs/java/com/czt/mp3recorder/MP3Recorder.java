// Stand-in for com.czt.mp3recorder (MP3 recording from the microphone), which no registry serves. There is no
// microphone here: while "recording" it writes silent MP3 frames (MPEG-1 Layer III, 32 kHz mono, 32 kbit/s,
// 36 ms each) to the file, as many as the time recorded, so the file can be uploaded and played back.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	private static final int FRAME_SIZE = 144;
	private static final long FRAME_NANOS = 1152L * 1000000000L / 32000;
	private final File file;
	private volatile boolean recording;
	private Thread thread;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		final FileOutputStream out = new FileOutputStream(file);
		final byte[] frame = new byte[FRAME_SIZE];
		// 帧头：MPEG-1 Layer III，无 CRC，32 kbit/s，32 kHz，单声道；其余全 0 为静音
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x18;
		frame[3] = (byte) 0xC0;
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.nanoTime();
				long written = 0;
				try {
					while (true) {
						long due = (System.nanoTime() - startTime) / FRAME_NANOS + 1;
						for (; written < due; written++) {
							out.write(frame);
						}
						if (!recording) {
							break;
						}
						Thread.sleep(20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, "MP3Recorder");
		thread.start();
	}

	public void stop() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/** 没有麦克风，录的是静音 */
	public int getRealVolume() {
		return 0;
	}
}
