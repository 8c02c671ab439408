// Stand-in for a sound device: these machines have no sound card, so Java Sound finds no line to
// play on. This provider offers one silent mixer, registered in META-INF/services.
package roundtrip.stub;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Hands the silent mixer to AudioSystem, which asks it for a Clip in AudioSystem.getClip().
 */
public class StubMixerProvider extends MixerProvider {
	private static final StubMixer MIXER = new StubMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != MIXER.getMixerInfo())
			throw new IllegalArgumentException("stub mixer: no mixer " + info);
		return MIXER;
	}
}
