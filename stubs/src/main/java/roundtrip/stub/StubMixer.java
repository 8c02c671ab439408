// Stand-in for a sound device: these machines have no sound card, so Java Sound finds no line to
// play on. This mixer hands out silent clips (StubClip) and nothing else.
package roundtrip.stub;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;

/**
 * A mixer with any number of Clip source lines. An unlimited line count (NOT_SPECIFIED) makes
 * AudioSystem take it as a mixing mixer, which AudioSystem.getClip() looks for.
 */
class StubMixer implements Mixer {
	private final Mixer.Info info = new Mixer.Info("Stub mixer", "roundtrip",
			"Silent stand-in for a sound device", "1.0") {};
	private boolean open;

	@Override
	public Mixer.Info getMixerInfo() {
		return info;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { StubClip.INFO };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info lineInfo) {
		return isLineSupported(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info lineInfo) {
		return new Line.Info[0];
	}

	/** A request matches when it asks for a Clip (or a more general line) in a listed format. */
	@Override
	public boolean isLineSupported(Line.Info lineInfo) {
		return lineInfo.matches(StubClip.INFO);
	}

	@Override
	public Line getLine(Line.Info lineInfo) {
		if (!isLineSupported(lineInfo))
			throw new IllegalArgumentException("stub mixer: no line matching " + lineInfo);
		return new StubClip();
	}

	@Override
	public int getMaxLines(Line.Info lineInfo) {
		return isLineSupported(lineInfo) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	@Override
	public Line[] getSourceLines() {
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("stub mixer: no synchronization");
	}

	@Override
	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("stub mixer: no synchronization");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("stub mixer: no control " + control);
	}

	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}
}
