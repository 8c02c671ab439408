// Stand-in for a sound device: these machines have no sound card, so Java Sound finds no line to
// play on. This clip plays silently: its frame position follows the clock at the sample rate.
package roundtrip.stub;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * A silent Clip for signed PCM of 8, 16, 24 or 32 bits, either byte order, any channel count and
 * sample rate. start() and loop(n) run a clock from which the frame position is worked out;
 * a timer thread ends the run when the data runs out. START and STOP go to the listeners, STOP
 * also at the end of the data. One line per open, per play and per gain change goes to
 * System.out so a run can be read.
 */
class StubClip implements Clip {
	/** The formats offered; the fields left NOT_SPECIFIED match any value. */
	static final DataLine.Info INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
			pcm(8, false), pcm(16, false), pcm(24, false), pcm(32, false),
			pcm(8, true), pcm(16, true), pcm(24, true), pcm(32, true) }, AudioSystem.NOT_SPECIFIED,
			AudioSystem.NOT_SPECIFIED);

	private static AudioFormat pcm(int bits, boolean bigEndian) {
		return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, bits,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, bigEndian);
	}

	private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
	private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f,
			-1, 0f, "dB") {
		@Override
		public void setValue(float value) {
			super.setValue(value);
			System.out.println("[audio stub] gain " + value + " dB");
		}
	};

	private boolean open;
	private AudioFormat format;
	private byte[] data;
	private int frames;
	private int loopStart;
	private int loopEnd;		// last frame of the loop, inclusive
	/** Media position (frame in the data) when stopped, or where the current run began. */
	private int media;
	/** Frames played since open when stopped, or when the current run began. */
	private long rendered;
	/** Loop count of the current run: 0 plays to the end, LOOP_CONTINUOUSLY never ends. */
	private int loops;
	private long startNanos;
	/** Ends the current run when the data runs out; null while stopped. */
	private Timer timer;

	@Override
	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		if (!INFO.isFormatSupported(format))
			throw new IllegalArgumentException("stub clip: unsupported format " + format);
		synchronized (this) {
			this.format = format;
			this.data = Arrays.copyOfRange(data, offset, offset + bufferSize);
			frames = bufferSize / format.getFrameSize();
			loopStart = 0;
			loopEnd = frames - 1;
			media = 0;
			rendered = 0;
			open = true;
		}
		System.out.println("[audio stub] open " + format + ", " + frames + " frames");
		send(LineEvent.Type.OPEN, 0);
	}

	@Override
	public void open(AudioInputStream stream) throws IOException {
		byte[] bytes = stream.readAllBytes();
		open(stream.getFormat(), bytes, 0, bytes.length);
	}

	/** A Clip needs its data, as with a real line. */
	@Override
	public void open() {
		throw new IllegalArgumentException("stub clip: open() without data");
	}

	@Override
	public void close() {
		stop();
		synchronized (this) {
			if (!open)
				return;
			open = false;
		}
		send(LineEvent.Type.CLOSE, getLongFramePosition());
	}

	@Override
	public void start() {
		loop(0);
	}

	/**
	 * Plays from the current position to the loop end, back to the loop start count times, then
	 * on to the end of the data. Does nothing when not open or already running.
	 */
	@Override
	public synchronized void loop(int count) {
		if (!open || timer != null)
			return;
		loops = count;
		run();
		System.out.println("[audio stub] play from frame " + media + " of " + frames + ", loop count " + count
				+ ", gain " + gain.getValue() + " dB");
		// Sent holding the lock, so a STOP from the timer cannot come before it.
		send(LineEvent.Type.START, rendered);
	}

	@Override
	public void stop() {
		long position;
		synchronized (this) {
			if (timer == null)
				return;
			halt(played());
			position = rendered;
		}
		send(LineEvent.Type.STOP, position);
	}

	/** Starts the clock from media/rendered and sets the timer for the end of the data. */
	private void run() {
		Timer t = new Timer("audio stub clip", true);
		timer = t;
		startNanos = System.nanoTime();
		long length = runLength();
		if (length != Long.MAX_VALUE)
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					runOut(t);
				}
			}, (long) Math.ceil(length * 1000.0 / format.getFrameRate()));
	}

	/** The data has run out: stop at its end and tell the listeners. */
	private void runOut(Timer t) {
		long position;
		synchronized (this) {
			if (timer != t)
				return;
			halt(runLength());
			position = rendered;
		}
		send(LineEvent.Type.STOP, position);
	}

	/** Freezes the positions after the given frames of the current run and ends it. */
	private void halt(long played) {
		media = mediaAfter(played);
		rendered += played;
		timer.cancel();
		timer = null;
		notifyAll();		// wakes drain()
	}

	/** Frames the current run has: to the end of the data, with the loop passes. */
	private long runLength() {
		if (loops == 0 || media > loopEnd)
			return frames - media;
		if (loops == LOOP_CONTINUOUSLY)
			return Long.MAX_VALUE;
		return frames - media + (long) loops * (loopEnd + 1 - loopStart);
	}

	/** Frames of the current run played so far by the clock. */
	private long played() {
		long elapsed = (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
		return Math.min(elapsed, runLength());
	}

	/** Media position after the given frames of the current run, following the loop passes. */
	private int mediaAfter(long played) {
		long toLoopEnd = loopEnd + 1 - media;
		if (loops == 0 || media > loopEnd || played < toLoopEnd)
			return (int) (media + played);
		long rest = played - toLoopEnd;
		long loopLength = loopEnd + 1 - loopStart;
		if (loops == LOOP_CONTINUOUSLY || rest < loops * loopLength)
			return (int) (loopStart + rest % loopLength);
		return (int) (loopEnd + 1 + rest - loops * loopLength);
	}

	private void send(LineEvent.Type type, long position) {
		LineEvent event = new LineEvent(this, type, position);
		for (LineListener listener : listeners)
			listener.update(event);
	}

	/** Waits until the current run ends; returns at once when stopped. */
	@Override
	public synchronized void drain() {
		while (timer != null) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Nothing is queued in a silent clip. */
	@Override
	public void flush() {
	}

	@Override
	public synchronized boolean isRunning() {
		return timer != null;
	}

	@Override
	public boolean isActive() {
		return isRunning();
	}

	@Override
	public synchronized boolean isOpen() {
		return open;
	}

	@Override
	public synchronized int getFrameLength() {
		return frames;
	}

	@Override
	public long getMicrosecondLength() {
		return (long) (getFrameLength() * 1e6 / format.getFrameRate());
	}

	/** Frames played since open: like a real line it keeps counting across loop passes. */
	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	@Override
	public synchronized long getLongFramePosition() {
		return timer == null ? rendered : rendered + played();
	}

	@Override
	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	/** Moves the media position; the frame count restarts there too. A running clip plays on from it. */
	@Override
	public synchronized void setFramePosition(int frame) {
		boolean running = timer != null;
		if (running)
			timer.cancel();
		media = frame;
		rendered = frame;
		if (running)
			run();
	}

	@Override
	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
	}

	/** An end of -1 means the last frame. */
	@Override
	public synchronized void setLoopPoints(int start, int end) {
		loopStart = start;
		loopEnd = end == -1 ? frames - 1 : end;
	}

	@Override
	public synchronized AudioFormat getFormat() {
		return format;
	}

	@Override
	public synchronized int getBufferSize() {
		return data == null ? 0 : data.length;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public DataLine.Info getLineInfo() {
		return INFO;
	}

	@Override
	public Control[] getControls() {
		return new Control[] { gain };
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return control == FloatControl.Type.MASTER_GAIN;
	}

	@Override
	public Control getControl(Control.Type control) {
		if (!isControlSupported(control))
			throw new IllegalArgumentException("stub clip: no control " + control);
		return gain;
	}

	@Override
	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}
}
