package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reading rules of RawWavFile, on small WAV files written here. readWave is the part of
 * readFile before the error dialog and postNewLogic, so no dialog opens. FileInfo is a JFrame:
 * run under xvfb-run.
 */
class RawWavFileTest
{
	@TempDir
	File dir;

	// a PCM WAV file with a fmt chunk of the given format tag and a data chunk
	private File wav(String name, int tag, int channels, int bits, byte[] data) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short)tag).putShort((short)channels)
			.putInt(8000).putInt(8000 * channels * bits / 8).putShort((short)(channels * bits / 8)).putShort((short)bits);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), b.array());
		return f;
	}

	@Test
	void eightBitMonoIsCentredAndReadFromChannel0WhenRightIsAsked() throws IOException
	{
		RawWavFile w = new RawWavFile(null, wav("m8.wav", 1, 1, 8, new byte[]{(byte)0x80, (byte)0xff, 0x00}));
		assertEquals(0, w.readWave(1, 47));
		assertEquals(0, w.getChannelActuallyRead());
		assertArrayEquals(new double[]{0, 127, -128}, w.getAudioLin());
		assertEquals(128, w.getAbsMaxAmplitude());
		assertEquals(128, w.getMaxAbsSample());
		assertEquals(8000, w.getSampleRate());
		// the synthesiser's 8-bit bytes are already signed
		assertArrayEquals(new double[]{-128, 127}, new RawWavFile(null, new byte[]{-128, 127}, 8000, 8).getAudioLin());
	}

	@Test
	void twentyFourBitStereoKeepsTheSignOfTheRightChannel() throws IOException
	{
		// frames (left, right): (1, -2), (0, 0), (-8388608, 4194304)
		byte[] data = {1, 0, 0, (byte)0xfe, (byte)0xff, (byte)0xff,
				0, 0, 0, 0, 0, 0,
				0, 0, (byte)0x80, 0, 0, 0x40};
		RawWavFile w = new RawWavFile(null, wav("s24.wav", 1, 2, 24, data));
		assertEquals(0, w.readWave(1, 62));
		assertEquals(1, w.getChannelActuallyRead());
		assertEquals(3, w.getFrameLength());
		assertArrayEquals(new double[]{-2, 0, 4194304}, w.getAudioLin());
		assertEquals(8388608, w.getAbsMaxAmplitude());			// largest of both channels
		assertEquals(-100.0, w.getAudioLog()[1]);					// silence gets the floor
		assertEquals(-6.02, w.getAudioLog()[2], 0.01);
		assertEquals(3, w.getConvertedBytesPerChannel());
	}

	@Test
	void unreadableFilesGiveErrors() throws IOException
	{
		File text = new File(dir, "text.wav");
		Files.writeString(text.toPath(), "not a wave at all");
		assertNotEquals(0, new RawWavFile(null, text).readWave(0, 17));
		// IEEE float (format 3) is not PCM
		assertNotEquals(0, new RawWavFile(null, wav("float.wav", 3, 1, 32, new byte[4])).readWave(0, 48));
		// a RIFF/WAVE with no fmt and no data chunk
		File empty = new File(dir, "empty.wav");
		Files.write(empty.toPath(), "RIFF\4\0\0\0WAVE".getBytes(StandardCharsets.US_ASCII));
		assertEquals(2, new RawWavFile(null, empty).readWave(0, 12));
	}
}
