package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The notes SpectrumPlotPanel draws: A4 on the set A in every temperament, octaves doubling, and
 * temperaments differing away from A.
 */
class TemperamentsTest
{
	@Test
	void a4IsTheSetAAndOctavesDoubleInEveryTemperament()
	{
		Temperaments t = new Temperaments();
		assertEquals(new Temperaments.ScaleNote("A4", 440.0), t.getFrequencyByIndex(57));
		t.setA(432.0);
		for (String name : t.getTemperamentNames())
		{
			t.setTemperament(name);
			assertEquals("A4", t.getFrequencyByIndex(57).name(), name);
			assertEquals(432.0, t.getFrequencyByIndex(57).frequency(), 1e-9, name);
			for (int i = 0; i < 160; i++)
			{
				assertEquals(2 * t.getFrequencyByIndex(i).frequency(), t.getFrequencyByIndex(i + 12).frequency(), 1e-9, name);
				assertTrue(t.getFrequencyByIndex(i + 1).frequency() > t.getFrequencyByIndex(i).frequency(), name);
			}
		}
		assertEquals("C#5", t.getFrequencyByIndex(61).name());
	}

	@Test
	void temperamentsDifferOnNotesOtherThanA()
	{
		Temperaments t = new Temperaments();
		String[] names = t.getTemperamentNames();
		double equalE4 = t.getFrequencyByIndex(52).frequency();
		t.setTemperament(names[0]);
		assertEquals(equalE4, t.getFrequencyByIndex(52).frequency());	// the first name is the starting one
		t.setTemperament(names[2]);
		assertNotEquals(equalE4, t.getFrequencyByIndex(52).frequency(), 0.1);
		assertEquals(440.0 * 3 / 4, t.getFrequencyByIndex(52).frequency(), 1e-9);	// just: E = 5/4 C, A = 5/3 C
	}
}
