package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import javax.sound.sampled.FloatControl;

import org.junit.jupiter.api.Test;

/**
 * The rules of Utils that the plots, the volume sliders and the text fields rest on.
 */
class UtilsTest
{
	@Test
	void niceAxisTopRoundsAwayFromZeroTo125KeepingTheSign()
	{
		// linear tops
		assertEquals(20000, Utils.getNiceAxisTop(15000));
		assertEquals(0.5, Utils.getNiceAxisTop(0.3));
		assertEquals(2, Utils.getNiceAxisTop(2));
		// negative dB floors
		assertEquals(-100, Utils.getNiceAxisTop(-100));
		assertEquals(-100, Utils.getNiceAxisTop(-96));
		assertEquals(-200, Utils.getNiceAxisTop(-200));
		assertEquals(-5, Utils.getNiceAxisTop(-4));
	}

	@Test
	void gainToDBStaysInsideAMasterGainRange()
	{
		// the range of a clip's MASTER_GAIN control; setValue throws outside it
		FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.1f, -1, 0f, "dB") {};
		for (int slider = 0; slider <= 100; slider++)
			gain.setValue(Utils.convertGainToDB(slider));
		assertEquals(-80f, Utils.convertGainToDB(0));		// not minus infinity
		assertEquals(0f, Utils.convertGainToDB(100));
		assertEquals(-6.02f, Utils.convertGainToDB(50), 0.01f);
	}

	@Test
	void parseLocalDoubleReadsTheLocaleFormatAndGivesNaNForText()
	{
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals(2.5, Utils.parseLocalDouble("2,5"));
			Locale.setDefault(Locale.US);
			assertEquals(2.5, Utils.parseLocalDouble(" 2.5 "));
			assertTrue(Double.isNaN(Utils.parseLocalDouble("abc")));
			assertTrue(Double.isNaN(Utils.parseLocalDouble("12abc")));
			assertTrue(Double.isNaN(Utils.parseLocalDouble("")));
		}
		finally {
			Locale.setDefault(old);
		}
	}

	@Test
	void framesToSecsCoversTheLastWindowToItsEnd()
	{
		assertEquals(0.5, Utils.convertFramesToSecs(1, 1000, 500, 100));
		// 3 windows of 1000 samples, starts 500 apart: samples 0..1999
		assertEquals(2.0, Utils.convertFramesToSecs(3, 1000, 1000, 500));
	}
}
